// Plain stand-in for the game (net.minecraft.world.entity.player.Player), not the real thing.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.nio.charset.StandardCharsets;
import java.util.OptionalInt;
import java.util.UUID;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemStackWithSlot;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.ContainerUser;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A player: name, inventory, abilities, experience, game mode and the open menu. */
public abstract class Player extends LivingEntity implements ContainerUser {
    private final GameProfile gameProfile;
    private final Inventory inventory;
    private final Abilities abilities = new Abilities();
    private final PlayerEnderChestContainer enderChestInventory = new PlayerEnderChestContainer();
    protected GameType gameType = GameType.SURVIVAL;
    public int experienceLevel;
    public float experienceProgress;
    public int totalExperience;
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    private int containerCounter;

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.gameProfile = new GameProfile(uuid, name);
        this.inventory = new Inventory(this, equipment);
        this.inventoryMenu = new InventoryMenu(inventory, true, this);
        this.containerMenu = inventoryMenu;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.name());
    }

    public Inventory getInventory() {
        return inventory;
    }

    public PlayerEnderChestContainer getEnderChestInventory() {
        return enderChestInventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    /** Tells the client about changed abilities; nothing to do in the stand-in. */
    public void onUpdateAbilities() {
    }

    public boolean isCreative() {
        return gameType == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameType == GameType.SPECTATOR;
    }

    public boolean hasInfiniteMaterials() {
        return abilities.instabuild;
    }

    /** Sneaking: uses go to the item rather than the block. */
    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    public double blockInteractionRange() {
        return 4.5;
    }

    @Override
    public float getEyeHeight() {
        return 1.62F;
    }

    /**
     * One tick: as the game's, a living player who is no spectator touches the items around it (its
     * box grown by 1 across and 0.5 up and down) and picks up those whose pickup delay is over.
     */
    @Override
    public void tick() {
        super.tick();
        if (!isAlive() || isSpectator()) return;
        for (ItemEntity item : level().getEntitiesOfClass(ItemEntity.class, getBoundingBox().inflate(1.0, 0.5, 1.0))) {
            item.playerTouch(this);
        }
    }

    /** Whether the block drops when this player breaks it: it needs no correct tool, or the held item's Tool rules make it correct. */
    public boolean hasCorrectToolForDrops(BlockState state) {
        return !state.requiresCorrectToolForDrops() || inventory.getSelectedItem().isCorrectToolForDrops(state);
    }

    /** The main hand is the selected hotbar slot. */
    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelectedItem() : super.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.setSelectedItem(stack);
        else super.setItemSlot(slot, stack);
    }

    public int getXpNeededForNextLevel() {
        if (experienceLevel >= 30) return 112 + (experienceLevel - 30) * 9;
        return experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }

    public void giveExperiencePoints(int points) {
        experienceProgress += (float) points / getXpNeededForNextLevel();
        totalExperience = Math.max(0, totalExperience + points);
        while (experienceProgress < 0.0F) {
            float part = experienceProgress * getXpNeededForNextLevel();
            if (experienceLevel > 0) {
                giveExperienceLevels(-1);
                experienceProgress = 1.0F + part / getXpNeededForNextLevel();
            } else {
                giveExperienceLevels(-1);
                experienceProgress = 0.0F;
            }
        }
        while (experienceProgress >= 1.0F) {
            experienceProgress = (experienceProgress - 1.0F) * getXpNeededForNextLevel();
            giveExperienceLevels(1);
            experienceProgress /= getXpNeededForNextLevel();
        }
    }

    public void giveExperienceLevels(int levels) {
        experienceLevel = Math.max(0, experienceLevel + levels);
        if (experienceLevel == 0) {
            experienceProgress = 0.0F;
            totalExperience = 0;
        }
    }

    /** The player file's part: the inventory grid, the held slot, the experience and the ender chest. */
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        ValueOutput.TypedOutputList<ItemStackWithSlot> items = output.list("Inventory", ItemStackWithSlot.CODEC);
        for (int i = 0; i < Inventory.INVENTORY_SIZE; i++) {
            if (!inventory.getItem(i).isEmpty()) items.add(new ItemStackWithSlot(i, inventory.getItem(i)));
        }
        output.putInt("SelectedItemSlot", inventory.getSelectedSlot());
        output.putInt("XpLevel", experienceLevel);
        output.putFloat("XpP", experienceProgress);
        output.putInt("XpTotal", totalExperience);
        ValueOutput.TypedOutputList<ItemStackWithSlot> ender = output.list("EnderItems", ItemStackWithSlot.CODEC);
        for (int i = 0; i < enderChestInventory.getContainerSize(); i++) {
            if (!enderChestInventory.getItem(i).isEmpty()) ender.add(new ItemStackWithSlot(i, enderChestInventory.getItem(i)));
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        for (int i = 0; i < Inventory.INVENTORY_SIZE; i++) inventory.setItem(i, ItemStack.EMPTY);
        for (ItemStackWithSlot entry : input.listOrEmpty("Inventory", ItemStackWithSlot.CODEC)) {
            if (entry.isValidInContainer(Inventory.INVENTORY_SIZE)) inventory.setItem(entry.slot(), entry.stack());
        }
        inventory.setSelectedSlot(input.getIntOr("SelectedItemSlot", 0));
        experienceLevel = input.getIntOr("XpLevel", 0);
        experienceProgress = input.getFloatOr("XpP", 0.0F);
        totalExperience = input.getIntOr("XpTotal", 0);
        enderChestInventory.clearContent();
        for (ItemStackWithSlot entry : input.listOrEmpty("EnderItems", ItemStackWithSlot.CODEC)) {
            if (entry.isValidInContainer(enderChestInventory.getContainerSize())) enderChestInventory.setItem(entry.slot(), entry.stack());
        }
    }

    /** Opens the provider's menu under a fresh container id; empty when it gives no menu. */
    /** Uses an entity, as the game does on a use packet: Fabric's UseEntityCallback decides first, then the entity. */
    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        InteractionResult result = UseEntityCallback.EVENT.invoker().interact(this, level(), hand, entity, null);
        return result != InteractionResult.PASS ? result : entity.interact(this, hand);
    }

    public OptionalInt openMenu(MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, inventory, this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        return OptionalInt.of(containerCounter);
    }

    /** Closes the open menu and goes back to the inventory menu. */
    public void closeContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    /** Throws a stack from the player; the dropped entity joins the level. */
    public ItemEntity drop(ItemStack stack, boolean randomly, Prediction prediction) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyePosition().y - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        item.setDeltaMovement(getLookAngle().scale(0.3));
        level().addFreshEntity(item);
        return item;
    }
}
