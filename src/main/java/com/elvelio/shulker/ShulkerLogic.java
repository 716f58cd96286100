package com.elvelio.shulker;

import com.elvelio.invsee.InvseeBoxMenu;
import com.elvelio.invsee.InvseeLogic;
import com.elvelio.invsee.ReadOnlyChestMenu;
import com.elvelio.trade.TradeMenu;
import com.elvelio.util.MenuOrigin;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;

/**
 * Open / back / sort / empty / fill for shulker boxes.
 *
 * <p>A shulker box item is opened in place from a menu slot through {@link Open}, and {@link Back} steps back to the menu it was opened from. The box's contents are edited through a
 * {@link ShulkerItemContainer}, which writes every change back to the box's {@code DataComponents.CONTAINER}. {@link Opened} carries the view's state to the client.
 */
public final class ShulkerLogic {

    /** Slot count of a shulker box. */
    private static final int SIZE = 27;

    /** Identity set of the box stacks currently opened in a {@link ShulkerMenu}, so the same box is never opened twice. */
    private static final Set<ItemStack> OPEN = Collections.newSetFromMap(new IdentityHashMap<>());

    private ShulkerLogic() {}

    /** Register all shulker payloads and their server handlers. */
    public static void register() {
        PayloadTypeRegistry.clientboundPlay().register(Opened.TYPE, Opened.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(Open.TYPE, Open.CODEC);
        // The client supplies both numbers freely; open() rechecks them against the player's
        // current menu before touching any slot.
        ServerPlayNetworking.registerGlobalReceiver(Open.TYPE, (payload, context) -> open(context.player(), payload.containerId(), payload.slot()));
        PayloadTypeRegistry.serverboundPlay().register(Back.TYPE, Back.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(Back.TYPE, (payload, context) -> back(context.player()));
        PayloadTypeRegistry.serverboundPlay().register(Sort.TYPE, Sort.CODEC);
        // Sort and Empty act on a shulker view first and fall back to ChestOps.containerOf. Fill
        // below uses onShulker, so it never runs against a chest.
        ServerPlayNetworking.registerGlobalReceiver(Sort.TYPE, (payload, context) -> onShulkerOrChest(context.player(), ShulkerOps::sort));
        PayloadTypeRegistry.serverboundPlay().register(Empty.TYPE, Empty.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(Empty.TYPE, (payload, context) -> onShulkerOrChest(context.player(), (m, c) -> ShulkerOps.empty(m, c, context.player())));
        PayloadTypeRegistry.serverboundPlay().register(Fill.TYPE, Fill.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(Fill.TYPE, (payload, context) -> onShulker(context.player(), (m, c) -> ShulkerOps.refill(m, c, context.player())));
    }

    private static void onShulker(ServerPlayer player, BiConsumer<AbstractContainerMenu, Container> action) {
        // A null container means the request does not match the open menu, and it is dropped
        // without a reply.
        Container container = ShulkerOps.containerOf(player.containerMenu);
        if (container != null) action.accept(player.containerMenu, container);
    }

    private static void onShulkerOrChest(ServerPlayer player, BiConsumer<AbstractContainerMenu, Container> action) {
        Container container = ShulkerOps.containerOf(player.containerMenu);
        // The chest lookup runs only when the menu is not a shulker menu.
        if (container == null) container = ChestOps.containerOf(player.containerMenu, player);
        if (container != null) action.accept(player.containerMenu, container);
    }

    /** Whether a stack is any of the shulker box blocks (all share {@link ShulkerBoxBlock}). */
    public static boolean isShulkerBox(ItemStack stack) {
        return !stack.isEmpty() && stack.getItem() instanceof BlockItem blockItem && blockItem.getBlock() instanceof ShulkerBoxBlock;
    }

    /**
     * Whether a stack may rest inside a shulker box: anything that is not a shulker box, and shulker boxes only while they are empty.
     */
    public static boolean canNest(ItemStack stack) {
        // Only non-empty stacks are streamed, so a box whose slots are all empty still nests. A
        // box with no CONTAINER component defaults to EMPTY and nests as well.
        return !isShulkerBox(stack)
            || stack.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).nonEmptyItemCopyStream().findAny().isEmpty();
    }

    /** Whether this exact box stack is currently opened in a shulker view. Compared by identity. */
    public static boolean isOpen(ItemStack box) {
        // Lookup is by reference, so an equal copy of the same box is not reported as open.
        return OPEN.contains(box);
    }

    /**
     * ShulkerMenu calls this from its constructor and pairs it with markClosed in removed. A stack
     * left in the set cannot be opened again.
     */
    static void markOpen(ItemStack box) {
        OPEN.add(box);
    }

    static void markClosed(ItemStack box) {
        OPEN.remove(box);
    }

    /** Open the shulker box in {@code slot} of the player's open {@code containerId}. */
    private static void open(ServerPlayer player, int containerId, int slotId) {
        AbstractContainerMenu menu = player.containerMenu;
        // A stale id means the screen moved on, so drop it.
        if (menu.containerId != containerId || slotId < 0 || slotId >= menu.slots.size()) return;
        if (menu instanceof TradeMenu) return;
        // This runs before the mayPickup check, so view slots hand off even where they could not
        // be picked up.
        if (menu instanceof ReadOnlyChestMenu view && view.isViewSlot(slotId)) { // a remote viewer hands off to its own box view
            InvseeLogic.openBox(player, view, slotId);
            return;
        }
        Slot slot = menu.getSlot(slotId);
        // Result slots (crafting output and the like) and slots the player may not take from are
        // never opened.
        if (slot.container instanceof ResultContainer || !slot.mayPickup(player)) return;
        // A shulker stored inside another shulker (item or block) is not opened.
        if (slot.container instanceof ShulkerItemContainer || slot.container instanceof ShulkerBoxBlockEntity) return;
        ItemStack box = slot.getItem();
        // Two views on one stack would each hold their own copy of the items. Each setChanged
        // rewrites the whole component, so the last writer would erase the other's edits.
        if (!isShulkerBox(box) || isOpen(box)) return; // not a box, or already being edited by another view

        // previousMenu reads player.containerMenu, so it must be evaluated before openMenu
        // replaces that menu.
        player.openMenu(provider(box, slot.container, previousMenu(player)));
        // This runs after openMenu, so it reports on the newly opened menu. If no box menu ended
        // up open, nothing is sent.
        announce(player);
    }

    /** Builds the shulker screen for {@code box}: its contents, the container holding it, and the opener to step back to. */
    private static MenuProvider provider(ItemStack box, Container owner, MenuProvider previous) {
        // The container is built when the menu is created, so it copies the box's contents as they
        // are at that moment.
        return new SimpleMenuProvider(
            (id, inv, p) -> new ShulkerMenu(id, inv, new ShulkerItemContainer(box, owner), box, previous),
            box.getHoverName()
        );
    }

    /** Push the view state to whatever box menu the player now has open. */
    private static void announce(ServerPlayer player) {
        if (player.containerMenu instanceof ShulkerMenu opened) opened.sendState();
        else if (player.containerMenu instanceof InvseeBoxMenu view) view.sendState(player);
    }

    /**
     * Where leaving the view returns to: {@code null} from the plain inventory, the same opener when opened from another shulker view, otherwise the last recorded menu provider if it belongs to
     * the menu currently open.
     */
    private static MenuProvider previousMenu(ServerPlayer player) {
        // A null result makes hasPrevious false, and Back then does nothing.
        if (player.containerMenu == player.inventoryMenu) return null;
        // Chained shulker views share one opener, so Back from a box opened inside a shulker view
        // skips straight to the first non-shulker screen.
        if (player.containerMenu instanceof ShulkerMenu box) return box.previous();
        // This cast fails with ClassCastException unless the player object implements MenuOrigin.
        MenuOrigin origin = (MenuOrigin) player;
        // The id match keeps a provider recorded for an earlier screen from being reopened in
        // place of the current one.
        return origin.elvelio$lastMenuId() == player.containerMenu.containerId ? origin.elvelio$lastMenuProvider() : null;
    }

    /** Step back to the screen beneath, from whichever view is open. */
    private static void back(ServerPlayer player) {
        if (player.containerMenu instanceof InvseeBoxMenu view) {
            player.openMenu(view.previous());
            return;
        }
        if (!(player.containerMenu instanceof ShulkerMenu menu)) return;
        MenuProvider previous = menu.previous();
        if (previous == null) return; // nothing to step back to
        // Opening the previous screen closes this view, which runs ShulkerMenu.removed and frees
        // the box for reopening.
        player.openMenu(previous);
        announce(player);
    }

    /** Client asks to open the shulker box in {@code slot} of container {@code containerId}. */
    public record Open(int containerId, int slot) implements CustomPacketPayload {
        public static final Type<Open> TYPE = new Type<>(Identifier.fromNamespaceAndPath("elvelio", "shulker_open"));
        /**
         * The field order is the wire order, so both sides must compose the same sequence.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Open> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, Open::containerId,
            ByteBufCodecs.VAR_INT, Open::slot,
            Open::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Client asks to step back to the menu that opened this shulker view. Carries no fields; the server uses the stored provider.
     */
    public record Back() implements CustomPacketPayload {
        public static final Type<Back> TYPE = new Type<>(Identifier.fromNamespaceAndPath("elvelio", "shulker_back"));
        /**
         * A unit codec writes no bytes and always decodes to this same instance.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Back> CODEC = StreamCodec.unit(new Back());

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Server tells the client which shulker view is open for container {@code containerId}, and whether Back has a screen to go to. {@code collect} is the set of item ids the Collect
     * filter currently holds.
     */
    public record Opened(int containerId, boolean hasPrevious, List<String> collect) implements CustomPacketPayload {
        public static final Type<Opened> TYPE = new Type<>(Identifier.fromNamespaceAndPath("elvelio", "shulker_opened"));
        /**
         * The collect list is written as a length followed by UTF-8 strings, in list order.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Opened> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, Opened::containerId,
            ByteBufCodecs.BOOL, Opened::hasPrevious,
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), Opened::collect,
            Opened::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Client asks to sort the shulker or chest it is currently looking at. */
    public record Sort() implements CustomPacketPayload {
        public static final Type<Sort> TYPE = new Type<>(Identifier.fromNamespaceAndPath("elvelio", "shulker_sort"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Sort> CODEC = StreamCodec.unit(new Sort());

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Client asks to drop the open shulker's or chest's entire contents at the player's feet. */
    public record Empty() implements CustomPacketPayload {
        public static final Type<Empty> TYPE = new Type<>(Identifier.fromNamespaceAndPath("elvelio", "shulker_empty"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Empty> CODEC = StreamCodec.unit(new Empty());

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Client asks to top up the open shulker from the player's inventory, matching stacks only. */
    public record Fill() implements CustomPacketPayload {
        public static final Type<Fill> TYPE = new Type<>(Identifier.fromNamespaceAndPath("elvelio", "shulker_fill"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Fill> CODEC = StreamCodec.unit(new Fill());

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Reads from and writes to the box's {@code DataComponents.CONTAINER} on every change.
     */
    static final class ShulkerItemContainer extends SimpleContainer {
        private final ItemStack box;

        /** The container the box sits in: a player inventory or a chest. */
        private final Container owner;

        Container owner() {
            return owner;
        }

        private ShulkerItemContainer(ItemStack box, Container owner) {
            super(SIZE);
            this.box = box;
            this.owner = owner;
            // The component is read once, here. Later edits flow the other way through setChanged.
            box.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).copyInto(getItems());
        }

        @Override
        public void setChanged() {
            super.setChanged();
            // The whole item list replaces the component on every change. Because the box stack is
            // modified in place, whoever holds that stack sees the new contents.
            box.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(getItems()));
            // Mark the owning container dirty too, so the edited box gets saved with it.
            owner.setChanged();
        }

        @Override
        public boolean canPlaceItem(int slot, ItemStack stack) {
            // The identity test stops the box from being placed into its own contents.
            return stack != box && canNest(stack);
        }
    }
}
