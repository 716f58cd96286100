// Plain stand-in for the game (net.minecraft.world.entity.item.ItemEntity), not the real thing.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A stack lying in the world, picked up by touching players once its delay is over. */
public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;

    private ItemStack item = ItemStack.EMPTY;
    private int age;
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setItem(stack);
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack stack) {
        this.item = stack;
    }

    public int getAge() {
        return age;
    }

    public boolean hasPickUpDelay() {
        return pickupDelay > 0;
    }

    public void setPickUpDelay(int ticks) {
        this.pickupDelay = ticks;
    }

    public void setDefaultPickUpDelay() {
        setPickUpDelay(10);
    }

    /** Keeps the item from despawning for a long time. */
    public void setExtendedLifetime() {
        age = -LIFETIME;
    }

    @Override
    public void tick() {
        super.tick();
        if (pickupDelay > 0) pickupDelay--;
        age++;
        if (item.isEmpty() || age >= LIFETIME) discard();
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("Age", age);
        output.putInt("PickupDelay", pickupDelay);
        if (!item.isEmpty()) output.store("Item", ItemStack.CODEC, item);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        age = input.getIntOr("Age", 0);
        pickupDelay = input.getIntOr("PickupDelay", 0);
        setItem(input.read("Item", ItemStack.CODEC).orElse(ItemStack.EMPTY));
    }

    /** Pickup: what fits goes into the player's inventory; the entity goes when nothing is left. */
    public void playerTouch(Player player) {
        if (isRemoved() || hasPickUpDelay() || item.isEmpty()) return;
        player.getInventory().add(item);
        if (item.isEmpty()) discard();
    }
}
