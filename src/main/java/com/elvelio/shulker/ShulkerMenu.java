package com.elvelio.shulker;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * A {@link ChestMenu} over a shulker box item's contents.
 *
 * <p>The content slots are replaced by guarded slots whose {@code mayPlace} refuses the open box itself and non-empty shulker boxes. {@link #isRefused} additionally rejects clicks on the open box,
 * hotbar swaps involving it, and pickups that would drop a refused stack into the box; a refused click is answered with a full {@code sendAllDataToRemote} resend.
 */
public class ShulkerMenu extends ChestMenu {

    private static final int CONTENT_SLOTS = 27;

    private final ItemStack openBox;
    private final MenuProvider previous;

    /** The player whose menu this is. */
    private final Player owner;

    /** The container the box was opened from: the player inventory or a chest. */
    private final Container home;

    public ShulkerMenu(int containerId, Inventory playerInventory, ShulkerLogic.ShulkerItemContainer container, ItemStack openBox, MenuProvider previous) {
        // 27 / 9 = 3 rows, matching GENERIC_9x3.
        super(MenuType.GENERIC_9x3, containerId, playerInventory, container, CONTENT_SLOTS / 9);
        this.openBox = openBox;
        this.previous = previous;
        this.owner = playerInventory.player;
        this.home = container.owner();
        // This must run after super, which is what adds the slots being replaced.
        lockContentSlots();
        ShulkerLogic.markOpen(openBox);
    }

    /**
     * The view stays valid while the open box is in the player's inventory, or in its home container while that container is still valid.
     */
    @Override
    public boolean stillValid(Player player) {
        // Checked by identity, so the view survives the box moving into the player's inventory,
        // but not being replaced by a copy.
        if (holds(player.getInventory(), openBox)) return true;
        // The home container's own validity (distance, removal) is checked before the scan.
        return home.stillValid(player) && holds(home, openBox);
    }

    /** Identity search for {@code stack} in {@code container}. */
    private static boolean holds(Container container, ItemStack stack) {
        for (int i = 0; i < container.getContainerSize(); i++) if (container.getItem(i) == stack) return true;
        return false;
    }

    /** The screen Back steps to, or {@code null} when there is none. */
    public MenuProvider previous() {
        return previous;
    }

    /** Releases the open box so it can be opened again. */
    @Override
    public void removed(Player player) {
        super.removed(player);
        ShulkerLogic.markClosed(openBox);
    }

    /** Push the screen's current state to the client: Collect's items and whether Back has a screen to go to. */
    public void sendState() {
        if (owner instanceof ServerPlayer player && ServerPlayNetworking.canSend(player, ShulkerLogic.Opened.TYPE)) {
            ServerPlayNetworking.send(
                player,
                new ShulkerLogic.Opened(containerId, previous != null, ShulkerFilter.collected(openBox))
            );
        }
    }

    /**
     * Replaces the content slots with copies whose {@code mayPlace} goes through {@link #accepts}. The original slot's {@code index} is copied over.
     */
    private void lockContentSlots() {
        for (int i = 0; i < CONTENT_SLOTS; i++) {
            Slot original = slots.get(i);
            // The guarded slot keeps the same container index and screen position; only mayPlace
            // changes.
            Slot guarded = new Slot(original.container, original.getContainerSlot(), original.x, original.y) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return accepts(stack);
                }
            };
            // A new Slot does not carry the menu position. Without this copy, slot numbers would
            // not line up with the client's.
            guarded.index = original.index;
            slots.set(i, guarded);
        }
    }

    /** The only stacks allowed into the box: nestable, and never this box's own item, so it cannot be tucked inside itself. */
    private boolean accepts(ItemStack stack) {
        return stack != openBox && ShulkerLogic.canNest(stack);
    }

    @Override
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        if (isRefused(slotId, button, input)) {
            // Resending everything reverts whatever move the client already predicted and drew.
            sendAllDataToRemote(); // discard the client's prediction
            return;
        }
        super.clicked(slotId, button, input, player);
    }

    /**
     * Toggles the item id in {@code slot} in the box's Collect filter, plays a click sound and pushes the new state.
     */
    public void toggleCollect(Player player, int slot) {
        // Only the 27 content slots carry filter entries; other indices are ignored.
        if (slot < 0 || slot >= CONTENT_SLOTS) return;
        ItemStack stack = getContainer().getItem(slot);
        if (stack.isEmpty()) return;
        // Armed means the id is present after the toggle. Pitch is 1.4 when it was added and 0.8
        // when it was removed.
        boolean armed = ShulkerFilter.toggle(openBox, ShulkerFilter.id(stack)).contains(ShulkerFilter.id(stack));
        player.level().playSound(null, player.blockPosition(), SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.PLAYERS, 0.4f, armed ? 1.4f : 0.8f);
        sendState();
    }

    @Override
    public void broadcastChanges() {
        // Ids no longer present in the box are dropped from the filter, and the client is told
        // only when that changed something.
        if (ShulkerFilter.prune(openBox, ShulkerFilter.presentIn(getContainer()))) sendState();
        super.broadcastChanges();
    }

    /** The open box stack. */
    public ItemStack openBox() {
        return openBox;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slot) {
        // Shift-clicking the open box moves nothing.
        if (isOpenBox(slot)) return ItemStack.EMPTY;
        return super.quickMoveStack(player, slot);
    }

    // --- lockdown ---------------------------------------------------------------------

    /**
     * Whether this click is refused: any click on the open box, a hotbar swap that moves the open box or drops a refused stack into the box, and a pickup that would put a refused carried stack
     * into the box.
     */
    private boolean isRefused(int slotId, int button, ContainerInput input) {
        if (isOpenBox(slotId)) return true;
        // button is the hotbar index. Out-of-range values map to -1, read as an empty stack, and
        // so pass the content-slot check.
        if (input == ContainerInput.SWAP) return isOpenBox(hotbarSlotId(button)) || !isAllowedInto(slotId, hotbarItem(button));
        // Other inputs, quick moves included, are left to the guarded slots' mayPlace.
        if (input != ContainerInput.PICKUP && input != ContainerInput.PICKUP_ALL) return false; // other inputs pass through
        return !isAllowedInto(slotId, getCarried());
    }

    /** Whether {@code stack} may go into {@code slot}; only content slots with a non-empty stack are checked. */
    private boolean isAllowedInto(int slotId, ItemStack stack) {
        // Clicks outside the content slots, including negative ids for clicks outside the window,
        // are never refused here.
        return slotId < 0 || slotId >= CONTENT_SLOTS || stack.isEmpty() || accepts(stack);
    }

    /** The item in a hotbar slot, or empty for an index that is not one. */
    private ItemStack hotbarItem(int hotbarIndex) {
        int slotId = hotbarSlotId(hotbarIndex);
        return slotId < 0 ? ItemStack.EMPTY : getSlot(slotId).getItem();
    }

    /** Whether this slot holds our open box. */
    private boolean isOpenBox(int slotId) {
        return slotId >= 0 && slotId < slots.size() && getSlot(slotId).getItem() == openBox;
    }

    /** Translate a 0-8 hotbar index (the SWAP packet's number) to its slot in this menu. */
    private int hotbarSlotId(int hotbarIndex) {
        // In this 9x3 menu there are 27 content + 27 inventory + 9 hotbar = 63 slots, so index 0
        // maps to 54 and 8 to 62.
        return hotbarIndex < 0 || hotbarIndex > 8 ? -1 : slots.size() - 9 + hotbarIndex;
    }
}
