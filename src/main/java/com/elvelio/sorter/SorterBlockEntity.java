package com.elvelio.sorter;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.elvelio.registry.ModBlockEntities;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.SectionPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

// The Sorter's buffer + routing table. The first 27 slots are the buffer (automation in/out);
// the last 27 slots are the filter batch. Each filter item maps to a destination container; the
// fallback destination receives anything without a link of its own. Buffer items are delivered
// to their destination every few ticks. A lone item holding contents (container items and
// bundles) has its contents routed to their own destinations first.
public class SorterBlockEntity extends BlockEntity implements WorldlyContainer, MenuProvider {
    public static final int BUFFER_SIZE = 27;
    public static final int FILTER_SIZE = 27;
    // Current slot-layout version, written as "Layout" on save. Saves with an older version get
    // their slots migrated on load.
    private static final int LAYOUT = 2;
    private static final int OLD_BUFFER_SIZE = 18;   // layout 1
    private static final int OLD_SIZE = 36;          // layout 1
    /**
     * Equals BUFFER_SIZE + FILTER_SIZE (27 + 27).
     */
    public static final int SIZE = 54;
    public static final int RANGE_CHUNKS = 10; // destination accepted within this many chunks
    private static final int TICK_INTERVAL = 5;
    private static final int[] BUFFER_SLOTS = IntStream.range(0, BUFFER_SIZE).toArray(); // automation-facing faces (hopper intake)

    // Slots 0-26 are the buffer, slots 27-53 the filter batch.
    private final NonNullList<ItemStack> items = NonNullList.withSize(SIZE, ItemStack.EMPTY);
    private final Map<Item, BlockPos> links = new HashMap<>(); // filter item → destination container
    private BlockPos fallback;

    private record Link(String item, BlockPos pos) {}
    private static final Codec<Link> LINK_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("item").forGetter(Link::item),
            BlockPos.CODEC.fieldOf("pos").forGetter(Link::pos)
    ).apply(i, Link::new));
    private static final Codec<List<Link>> LINKS_CODEC = LINK_CODEC.listOf();

    // Menu properties: 0 = number of linked batch items, 1 = whether a fallback is set.
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> linkedInBatch();
                // ContainerData carries only ints, so the fallback flag is sent as 1 or 0.
                case 1 -> fallback != null ? 1 : 0;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            // read-only
        }

        @Override
        public int getCount() {
            // Matches the two indexes handled in get.
            return 2;
        }
    };

    public SorterBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SORTER, pos, state);
    }

    // ---- filter batch + destination map

    /** Distinct items in the filter batch, in slot order. */
    public List<Item> filterBatch() {
        // LinkedHashSet drops items repeated across filter slots while keeping first-seen slot
        // order.
        Set<Item> batch = new LinkedHashSet<>();
        for (int i = BUFFER_SIZE; i < SIZE; i++) {
            ItemStack s = items.get(i);
            if (!s.isEmpty()) batch.add(s.getItem());
        }
        return new ArrayList<>(batch);
    }

    public void assign(List<Item> batch, BlockPos pos) {
        // immutable() so a mutable position passed in can't later change the stored destination.
        for (Item item : batch) links.put(item, pos.immutable());
        linksChanged();
    }

    /** Removes the batch items' destinations; returns how many actually had one. */
    public int unassign(List<Item> batch) {
        int removed = 0;
        for (Item item : batch) if (links.remove(item) != null) removed++;
        // An unchanged table gets no dirty mark and no broadcast.
        if (removed > 0) linksChanged();
        return removed;
    }

    /** How many batch items currently have a linked destination. */
    public int linkedInBatch() {
        int linked = 0;
        // The same item in several filter slots counts once.
        for (Item item : filterBatch()) if (links.containsKey(item)) linked++;
        return linked;
    }

    public void setFallback(BlockPos pos) {
        fallback = pos.immutable();
        linksChanged();
    }

    public boolean clearFallback() {
        if (fallback == null) return false;
        fallback = null;
        linksChanged();
        return true;
    }

    /** Filter items that route to any of the given destinations. */
    public List<Item> itemsLinkedTo(Set<BlockPos> positions) {
        List<Item> items = new ArrayList<>();
        links.forEach((item, pos) -> {
            // Several items may share one destination, so one position can yield many items.
            if (positions.contains(pos)) items.add(item);
        });
        return items;
    }

    public boolean isFallback(Set<BlockPos> positions) {
        return fallback != null && positions.contains(fallback);
    }

    /** Any change to the routing table lands here: mark the block entity dirty and broadcast
     *  the new table. */
    private void linksChanged() {
        setChanged();
        SorterNet.broadcast(this);
    }

    // ---- routing table snapshot (see SorterNet)

    /** Wire-friendly mirror of the whole routing table. */
    public SorterNet.Links snapshot() {
        List<SorterNet.Entry> entries = new ArrayList<>(links.size());
        links.forEach((item, pos) -> entries.add(
                new SorterNet.Entry(BuiltInRegistries.ITEM.getKey(item), pos)));
        // HashMap iteration order is unspecified. Sorting by position, then item id, gives the
        // same entry order for the same table.
        entries.sort(Comparator.comparing(SorterNet.Entry::pos)
                .thenComparing(e -> e.item().toString()));
        // worldPosition tells receivers which Sorter the table belongs to; the Optional is empty
        // when no fallback is set.
        return new SorterNet.Links(worldPosition, entries, Optional.ofNullable(fallback));
    }

    // ---- link config export/import

    /** How many links + fallback a fresh export would carry (0 → nothing to export). */
    public int configSize() {
        // Example: three links and a fallback give 4.
        return links.size() + (fallback != null ? 1 : 0);
    }

    /** The current link config as NBT; destinations are stored as absolute block positions. */
    public CompoundTag exportConfig() {
        CompoundTag tag = new CompoundTag();
        List<Link> all = new ArrayList<>(links.size());
        links.forEach((item, pos) -> all.add(new Link(BuiltInRegistries.ITEM.getKey(item).toString(), pos)));
        // getOrThrow throws on an encoding failure instead of writing a partial tag.
        tag.put("Links", LINKS_CODEC.encodeStart(NbtOps.INSTANCE, all).getOrThrow());
        if (fallback != null) tag.put("Fallback", BlockPos.CODEC.encodeStart(NbtOps.INSTANCE, fallback).getOrThrow());
        return tag;
    }

    /** Replaces the config with the given one and returns {@code {applied, dropped}} — dropped
     *  counts links whose item is unknown or whose destination isn't usable: a destination must be
     *  in range, in a loaded chunk, hold a container, and not be this Sorter. */
    public int[] importConfig(Level level, CompoundTag tag) {
        Map<Item, BlockPos> newLinks = new HashMap<>();
        int dropped = 0;
        List<Link> all = tag.get("Links") == null ? List.of()
                : LINKS_CODEC.parse(NbtOps.INSTANCE, tag.get("Links")).result().orElse(List.of());
        for (Link link : all) {
            var id = Identifier.tryParse(link.item());
            var entry = id == null ? Optional.<Item>empty() : BuiltInRegistries.ITEM.getOptional(id);
            if (entry.isPresent() && usable(level, link.pos())) {
                newLinks.put(entry.get(), link.pos());
            } else {
                dropped++;
            }
        }
        BlockPos newFallback = tag.get("Fallback") == null ? null
                : BlockPos.CODEC.parse(NbtOps.INSTANCE, tag.get("Fallback")).result().orElse(null);
        if (newFallback != null && !usable(level, newFallback)) {
            newFallback = null;
            dropped++;
        }
        // The old table is replaced only after every entry is checked. An import with neither tag
        // clears all links and the fallback.
        links.clear();
        links.putAll(newLinks);
        fallback = newFallback;
        linksChanged();
        // Example: four links in the tag, one with an unknown item, plus a usable fallback returns
        // {4, 1}: three links and the fallback applied, one dropped.
        return new int[] {newLinks.size() + (newFallback != null ? 1 : 0), dropped};
    }

    private boolean usable(Level level, BlockPos pos) {
        // isLoaded keeps this check from loading the destination's chunk.
        return !pos.equals(worldPosition)
                && inRange(pos)
                && level.isLoaded(pos)
                && HopperBlockEntity.getContainerAt(level, pos) != null;
    }

    private BlockPos destinationOf(Item item) {
        BlockPos pos = links.get(item);
        return pos != null ? pos : fallback;
    }

    public ContainerData getData() {
        return data;
    }

    /** Within {@link #RANGE_CHUNKS} chunks of the Sorter, in either horizontal axis. */
    public boolean inRange(BlockPos pos) {
        // Range is measured in chunk coordinates and ignores Y. Example: Sorter at x = 5 (chunk
        // 0); x = 175 is chunk 10 and in range, x = 176 is chunk 11 and out.
        int dx = Math.abs(SectionPos.blockToSectionCoord(pos.getX()) - SectionPos.blockToSectionCoord(worldPosition.getX()));
        int dz = Math.abs(SectionPos.blockToSectionCoord(pos.getZ()) - SectionPos.blockToSectionCoord(worldPosition.getZ()));
        return Math.max(dx, dz) <= RANGE_CHUNKS;
    }

    // ---- routing

    public static void serverTick(Level level, BlockPos pos, BlockState state, SorterBlockEntity be) {
        // Every Sorter delivers on the same game ticks, once per 5 ticks.
        if (level.getGameTime() % TICK_INTERVAL == 0) be.deliver(level);
    }

    private void deliver(Level level) {
        boolean changed = false;
        // Per-tick destination cache: each distinct destination is resolved once instead of per
        // stack. Created lazily, so ticks with an empty buffer allocate nothing.
        Map<BlockPos, Container> resolved = null;
        for (int i = 0; i < BUFFER_SIZE; i++) {
            ItemStack stack = items.get(i);
            if (stack.isEmpty()) continue;
            if (resolved == null) resolved = new HashMap<>(4);

            // A lone item holding contents: route its contents by their own destinations first.
            // The holder itself only routes once it is empty.
            if (hasContents(stack)) {
                changed |= unpack(level, stack, resolved);
                if (hasContents(stack)) continue; // destination unreachable / no room yet — retry next tick
            }

            Container dest = reachable(level, destinationOf(stack.getItem()), resolved);
            if (dest == null) continue; // unlinked, no fallback, unloaded, or out of range — wait

            int before = stack.getCount();
            ItemStack remaining = insert(dest, stack);
            // insert shrinks the stack in place and returns it, so comparing counts is the only
            // sign that anything moved.
            if (remaining.getCount() != before) {
                items.set(i, remaining);
                changed = true;
            }
        }
        if (changed) setChanged();
    }

    /** The container at {@code pos}, or null if unset, this Sorter, out of range, in an unloaded
     *  chunk or not a container. Resolved at most once per tick via deliver()'s cache; the chunk
     *  check keeps routing from loading chunks. */
    private Container reachable(Level level, BlockPos pos, Map<BlockPos, Container> resolved) {
        // The cheap checks run before the cache, so unset, self, out-of-range and unloaded
        // positions are never stored in it.
        if (pos == null || pos.equals(worldPosition) || !inRange(pos) || !level.hasChunkAt(pos)) return null;
        // containsKey rather than a null check, so a position already found to hold no container
        // is not looked up again this tick.
        if (resolved.containsKey(pos)) return resolved.get(pos);
        Container container = HopperBlockEntity.getContainerAt(level, pos);
        resolved.put(pos, container);
        return container;
    }

    private static boolean hasContents(ItemStack stack) {
        // A stack of two or more holders is never unpacked; it routes as a whole by the holder's
        // own item.
        if (stack.getCount() != 1) return false; // only lone holders are unpacked
        ItemContainerContents container = stack.get(DataComponents.CONTAINER);
        if (container != null && container.nonEmptyItems().iterator().hasNext()) return true;
        BundleContents bundle = stack.get(DataComponents.BUNDLE_CONTENTS);
        return bundle != null && !bundle.isEmpty();
    }

    /** Sends each inner item to its own destination and writes the leftovers back to the holder
     *  as a new component; returns whether anything moved. */
    private boolean unpack(Level level, ItemStack holder, Map<BlockPos, Container> resolved) {
        // Container contents (e.g. shulker boxes)
        ItemContainerContents container = holder.get(DataComponents.CONTAINER);
        if (container != null) {
            List<ItemStack> slots = container.itemCopies().toList();
            if (sendAll(level, slots, resolved)) {
                // sendAll shrank the copies in place, so writing the list back keeps every inner
                // stack in its slot position, emptied ones included. The bundle branch is reached
                // only if nothing left the container contents.
                holder.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(slots));
                return true;
            }
        }

        // Bundles: rebuild the contents from the non-empty leftovers.
        BundleContents bundle = holder.get(DataComponents.BUNDLE_CONTENTS);
        if (bundle != null) {
            List<ItemStack> slots = bundle.itemCopies().toList();
            if (sendAll(level, slots, resolved)) {
                // fromNonEmptyStack needs non-empty stacks, hence the filter; the remaining items
                // keep their order.
                holder.set(DataComponents.BUNDLE_CONTENTS,
                        new BundleContents(slots.stream().filter(s -> !s.isEmpty())
                                .map(ItemStackTemplate::fromNonEmptyStack).toList()));
                return true;
            }
        }

        return false;
    }

    /** Sends each non-empty stack to its destination, shrinking it in place (remainders stay in
     *  the list); returns whether anything moved. */
    private boolean sendAll(Level level, List<ItemStack> slots, Map<BlockPos, Container> resolved) {
        boolean moved = false;
        for (ItemStack slot : slots) {
            if (slot.isEmpty()) continue;
            // Each inner item follows its own link or the fallback, not the holder's destination.
            Container dest = reachable(level, destinationOf(slot.getItem()), resolved);
            if (dest == null) continue;
            int before = slot.getCount();
            if (insert(dest, slot).getCount() != before) moved = true;
        }
        return moved;
    }

    /** Inserts through the container's top face: first tops up matching stacks (capped by both
     *  the container's and the stack's max size), then fills acceptable empty slots. Returns the
     *  remainder of {@code stack}. */
    private static ItemStack insert(Container container, ItemStack stack) {
        int[] slots = topSlots(container);

        // Topping up partial stacks before using empty slots keeps one item type from spreading
        // over extra destination slots.
        for (int i = 0; i < slots.length && !stack.isEmpty(); i++) {
            int slot = slots[i];
            ItemStack existing = container.getItem(slot);
            if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack)
                    && accepts(container, slot, stack)) {
                // Example: container max 64, existing ender pearls at 10 with item max 16 gives
                // room min(64, 16) - 10 = 6.
                int room = Math.min(container.getMaxStackSize(), existing.getMaxStackSize()) - existing.getCount();
                if (room > 0) {
                    int moved = Math.min(room, stack.getCount());
                    existing.grow(moved);
                    stack.shrink(moved);
                    container.setChanged();
                }
            }
        }
        for (int i = 0; i < slots.length && !stack.isEmpty(); i++) {
            int slot = slots[i];
            if (container.getItem(slot).isEmpty() && accepts(container, slot, stack)) {
                // Example: max 64 and 40 left moves all 40 into this slot; split empties the
                // stack, which ends the loop.
                int max = Math.min(container.getMaxStackSize(), stack.getMaxStackSize());
                container.setItem(slot, stack.split(Math.min(max, stack.getCount())));
                container.setChanged();
            }
        }
        return stack;
    }

    /** The slots filled through the top face: a sided container's UP slots, else every slot in order. */
    private static int[] topSlots(Container container) {
        return container instanceof WorldlyContainer w ? w.getSlotsForFace(Direction.UP)
                : IntStream.range(0, container.getContainerSize()).toArray();
    }

    private static boolean accepts(Container container, int slot, ItemStack stack) {
        if (!container.canPlaceItem(slot, stack)) return false;
        // Sided containers must also accept the stack through the top face, matching the UP slots
        // used in insert.
        return !(container instanceof WorldlyContainer w) || w.canPlaceItemThroughFace(slot, stack, Direction.UP);
    }

    /** Whether automation may pull this stack out: only when it can't be delivered right now.
     *  A holder qualifies only if all of its contents do. */
    private boolean isExtractable(ItemStack stack) {
        if (hasContents(stack)) {
            ItemContainerContents container = stack.get(DataComponents.CONTAINER);
            BundleContents bundle = stack.get(DataComponents.BUNDLE_CONTENTS);
            Stream<ItemStack> inner = container != null ? container.nonEmptyItemCopyStream() : bundle.itemCopies();
            // An empty inner stream makes allMatch true.
            return inner.allMatch(this::isExtractable);
        }
        BlockPos dest = destinationOf(stack.getItem());
        // With no destination, or a link to this Sorter, the stack can never be delivered, so it
        // may leave.
        if (dest == null || dest.equals(worldPosition)) return true;
        // Without a level the destination can't be checked, so the stack stays.
        if (level == null) return false;
        if (!inRange(dest)) return true; // destination unreachable (beyond range) — let it leave normally
        // An unloaded destination keeps the stack, because it may still be delivered later, and
        // the check avoids loading the chunk. A destination out of range is released above, since
        // it can never be delivered.
        if (!level.hasChunkAt(dest)) return false;

        Container destContainer = HopperBlockEntity.getContainerAt(level, dest);
        // hasRoomFor scans the slots insert would fill, with its face and canPlaceItem checks. The
        // stack becomes extractable once none is empty and no matching stack has room left.
        return destContainer == null || !hasRoomFor(destContainer, stack);
    }

    private static boolean hasRoomFor(Container container, ItemStack stack) {
        for (int slot : topSlots(container)) {
            ItemStack existing = container.getItem(slot);
            if (!accepts(container, slot, stack)) continue;
            if (existing.isEmpty()) return true;
            if (existing.getCount() < Math.min(container.getMaxStackSize(), existing.getMaxStackSize())
                    && ItemStack.isSameItemSameComponents(existing, stack)) return true;
        }
        return false;
    }

    // ---- menu + container

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.elvelio.sorter");
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inv, Player player) {
        // send the routing table to the player opening the menu
        if (player instanceof ServerPlayer sp) SorterNet.send(sp, this);
        return new SorterMenu(id, inv, this, data);
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        return BUFFER_SLOTS; // every face (incl. top): automation can feed the buffer
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, Direction side) {
        return slot < BUFFER_SIZE; // filter-batch slots are never automation's
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        // Automation may take only buffer stacks the Sorter can't deliver now, so a hopper below
        // doesn't drain items that still have a reachable destination.
        return slot < BUFFER_SIZE && isExtractable(stack);
    }

    @Override
    public int getContainerSize() {
        return SIZE;
    }

    @Override
    public boolean isEmpty() {
        return items.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack taken = ContainerHelper.removeItem(items, slot, amount);
        if (!taken.isEmpty()) setChanged();
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        // Unlike removeItem, this does not call setChanged.
        ItemStack stack = items.get(slot);
        items.set(slot, ItemStack.EMPTY);
        return stack;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        // The stack is stored first and then capped in place, so the stored stack is the capped
        // one.
        if (stack.getCount() > getMaxStackSize()) stack.setCount(getMaxStackSize());
        setChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        return level != null
                && level.getBlockEntity(worldPosition) == this
                && player.distanceToSqr(worldPosition.getX() + 0.5,
                        worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5) <= 64.0;
    }

    @Override
    public void clearContent() {
        // Clears only the slots; links and fallback stay.
        items.clear();
    }

    // ---- persistence

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, items);
        List<Link> all = new ArrayList<>(links.size());
        links.forEach((item, pos) -> all.add(new Link(BuiltInRegistries.ITEM.getKey(item).toString(), pos)));
        output.store("Links", LINKS_CODEC, all);
        // Nothing is written when no fallback is set; on load the missing key reads back as null.
        output.storeNullable("Fallback", BlockPos.CODEC, fallback);
        output.putInt("Layout", LAYOUT);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Cleared first so slots absent from the save end up empty.
        items.clear();
        // Saves without a Layout value are read as layout 1.
        int layout = input.getIntOr("Layout", 1);
        if (layout < 2) {
            // layout 1 had an 18-slot buffer followed by 18 filter slots; the buffer slots keep
            // their positions and the old filter slots move to the start of the new filter area
            NonNullList<ItemStack> old = NonNullList.withSize(OLD_SIZE, ItemStack.EMPTY);
            ContainerHelper.loadAllItems(input, old);
            for (int i = 0; i < OLD_SIZE; i++) {
                // Layout-1 slots 0-17 keep their index. Old filter slot 18 lands at 27 and old
                // slot 35 at 44 (35 - 18 + 27), so slots 18-26 and 45-53 start empty.
                items.set(i < OLD_BUFFER_SIZE ? i : i - OLD_BUFFER_SIZE + BUFFER_SIZE, old.get(i));
            }
        } else {
            ContainerHelper.loadAllItems(input, items);
        }
        fallback = input.read("Fallback", BlockPos.CODEC).orElse(null);
        links.clear();
        // Cleared before reading so the loaded links replace the current table rather than merge
        // with it.
        input.read("Links", LINKS_CODEC).ifPresent(all -> all.forEach(link -> {
            // links whose item key is invalid or unknown are dropped
            var id = Identifier.tryParse(link.item());
            if (id == null) return;
            BuiltInRegistries.ITEM.getOptional(id).ifPresent(item -> links.put(item, link.pos()));
        }));
    }
}
