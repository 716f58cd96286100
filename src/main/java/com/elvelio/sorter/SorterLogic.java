package com.elvelio.sorter;

import com.elvelio.registry.ModBlocks;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Server-side workflow for drawing sorting links:
 *
 * <ol>
 *   <li>The GUI's <em>Assign</em> button calls {@link #beginAssign}: the sorter's current filter
 *       batch is stored as a pending link and the GUI closes.</li>
 *   <li>Right-clicking a container within range completes the link.</li>
 *   <li>Right-clicking the sorter again, disconnecting, or letting the link time out cancels it.</li>
 * </ol>
 *
 * While a link is pending, the action bar names the routes of the hovered container. Using a
 * sorter while holding paper copies its configuration onto the paper; a paper that already
 * holds a configuration pastes it onto the sorter unless the player is sneaking.
 */
public final class SorterLogic {

    /** 60 seconds at 20 tps: unfinished links expire. */
    private static final long TIMEOUT_TICKS = 20 * 60;

    /**
     * dimension ties the link to the level it was armed in; expiresAt is a game-time tick.
     */
    private record Pending(ResourceKey<Level> dimension, BlockPos sorterPos, List<Item> batch, long expiresAt) {
        /** An empty batch marks a pending rest-route link. */
        boolean rest() {
            // beginAssign refuses an empty batch, so an empty list is reserved for rest-route
            // links and the two kinds never mix.
            return batch.isEmpty();
        }
    }

    /**
     * Keyed by player UUID; entries leave on completion, cancellation, expiry or disconnect.
     */
    private static final Map<UUID, Pending> PENDING = new HashMap<>();
    private static final int HOVER_INTERVAL = 5;
    /**
     * Must stay a multiple of HOVER_INTERVAL, because refreshes only happen on ticks that also
     * pass the interval check. With 5 and 40, the same container is resent every 40 ticks, or two
     * seconds.
     */
    private static final int HOVER_REFRESH = 40;
    private static final int HOVER_MAX_NAMES = 4;

    private SorterLogic() {
    }

    /**
     * Starts assigning the sorter's configured filters. With nothing configured, the player is
     * told so and no link is started.
     */
    public static boolean beginAssign(ServerPlayer player, SorterBlockEntity sorter) {
        List<Item> batch = sorter.filterBatch();
        // Returns true even though no link starts, so the button still counts as handled.
        if (batch.isEmpty()) {
            actionBar(player, Component.translatable("screen.elvelio.sorter.batch.empty")
                    .withStyle(ChatFormatting.RED));
            return true;
        }
        // Replaces any earlier pending link of this player, so each player has at most one link at
        // a time.
        PENDING.put(player.getUUID(), new Pending(player.level().dimension(), sorter.getBlockPos(),
                batch, player.level().getGameTime() + TIMEOUT_TICKS));
        // Closing the menu lets the next right-click reach a block in the world.
        player.closeContainer();
        actionBar(player, Component.translatable("screen.elvelio.sorter.assign.armed", batch.size())
                .withStyle(ChatFormatting.AQUA));
        return true;
    }

    /** Starts assigning the sorter's rest route: the next clicked container becomes its fallback. */
    public static boolean beginRest(ServerPlayer player, SorterBlockEntity sorter) {
        PENDING.put(player.getUUID(), new Pending(player.level().dimension(), sorter.getBlockPos(),
                List.of(), player.level().getGameTime() + TIMEOUT_TICKS));
        player.closeContainer();
        actionBar(player, Component.translatable("screen.elvelio.sorter.rest.armed")
                .withStyle(ChatFormatting.AQUA));
        return true;
    }

    /**
     * Removes the routes of the sorter's configured filters. With no filters configured, clears
     * the rest route instead, or reports that nothing is configured if there is none.
     */
    public static void clearAssignments(ServerPlayer player, SorterBlockEntity sorter) {
        List<Item> batch = sorter.filterBatch();
        // Short-circuiting means clearFallback runs only when the batch is empty, and its result
        // tells whether a rest route existed. With filters set, the rest route is left alone.
        if (batch.isEmpty() && sorter.clearFallback()) {
            // Drops this player's pending link, whichever sorter armed it.
            PENDING.remove(player.getUUID());
            actionBar(player, Component.translatable("screen.elvelio.sorter.rest.cleared")
                    .withStyle(ChatFormatting.YELLOW));
            return;
        }
        if (batch.isEmpty()) {
            actionBar(player, Component.translatable("screen.elvelio.sorter.batch.empty")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        int removed = sorter.unassign(batch);
        PENDING.remove(player.getUUID());
        actionBar(player, Component.translatable("screen.elvelio.sorter.unassign.done", removed)
                .withStyle(ChatFormatting.YELLOW));
    }

    public static void register() {
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            // Only the main-hand pass is handled; the off-hand pass is left to vanilla.
            if (hand != InteractionHand.MAIN_HAND) {
                return InteractionResult.PASS;
            }
            BlockPos clicked = hit.getBlockPos();
            boolean isSorter = world.getBlockState(clicked).is(ModBlocks.SORTER);

            // Paper in hand takes precedence over both a pending link and the sorter's menu.
            if (isSorter && player.getItemInHand(hand).is(Items.PAPER)) {
                // The client only claims the click; the copy or paste runs on the server.
                if (!world.isClientSide() && player instanceof ServerPlayer serverPlayer) {
                    BlockEntity blockEntity = world.getBlockEntity(clicked);
                    if (blockEntity instanceof SorterBlockEntity sorter) {
                        usePaper(serverPlayer, sorter, player.getItemInHand(hand));
                    }
                }
                return InteractionResult.SUCCESS;
            }

            // Sneaking with an item in hand leaves the click to vanilla (e.g. placing against the block).
            if (player.isSecondaryUseActive() && !player.getItemInHand(hand).isEmpty()) {
                return InteractionResult.PASS;
            }
            // The client cannot see pending links, so it claims only sorter clicks and leaves
            // other blocks to the server.
            if (world.isClientSide()) {
                return isSorter ? InteractionResult.SUCCESS : InteractionResult.PASS;
            }
            if (player instanceof ServerPlayer serverPlayer) {
                Pending pending = activePending(serverPlayer, world);
                if (pending != null) {
                    // Any sorter cancels the link, not only the one that armed it.
                    if (isSorter) {
                        PENDING.remove(serverPlayer.getUUID());
                        actionBar(serverPlayer, Component.translatable("screen.elvelio.sorter.assign.cancelled")
                                .withStyle(ChatFormatting.GRAY));
                        return InteractionResult.SUCCESS;
                    }
                    // tryLink answers SUCCESS on every path. While a link is pending, the clicked
                    // block's own use, such as opening a chest, never runs, even when linking
                    // fails.
                    return tryLink(serverPlayer, world, clicked, pending);
                }
                // No link pending: open the sorter's menu.
                if (isSorter) {
                    BlockEntity blockEntity = world.getBlockEntity(clicked);
                    if (blockEntity instanceof SorterBlockEntity sorter) {
                        serverPlayer.openMenu(sorter);
                        return InteractionResult.SUCCESS;
                    }
                }
            }
            return InteractionResult.PASS;
        });

        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                PENDING.remove(handler.player.getUUID()));

        ServerTickEvents.END_SERVER_TICK.register(SorterLogic::showHovered);
    }

    private static final Map<UUID, BlockPos> HOVER = new HashMap<>();

    /** With a pending link armed, shows the routes of the hovered container on the action bar. */
    private static void showHovered(MinecraftServer server) {
        // Runs every tick, before the interval check, so a HOVER entry never outlives its pending
        // link, however that link ended.
        HOVER.keySet().retainAll(PENDING.keySet());
        // Runs every tick but works four times per second.
        if (PENDING.isEmpty() || server.getTickCount() % HOVER_INTERVAL != 0) {
            return;
        }
        // Iterates over a copy because activePending removes expired entries, and removing from
        // the HashMap while walking its own key set would throw ConcurrentModificationException.
        for (UUID uuid : List.copyOf(PENDING.keySet())) {
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            if (player == null) {
                continue;
            }
            Level level = player.level();
            Pending pending = activePending(player, level);
            // isLoaded is checked first so the hover check does not load the sorter's chunk just
            // to draw a message.
            if (pending == null || !level.isLoaded(pending.sorterPos())
                    || !(level.getBlockEntity(pending.sorterPos()) instanceof SorterBlockEntity sorter)) {
                continue;
            }
            Component info = null;
            BlockPos looked = null;
            // Uses the player's own reach and ignores fluids, so the hovered block matches what a
            // click could hit.
            if (player.pick(player.blockInteractionRange(), 1.0F, false) instanceof BlockHitResult hit
                    && hit.getType() == HitResult.Type.BLOCK) {
                looked = hit.getBlockPos();
                // Both halves of a double chest are checked, so a route bound to either half
                // shows.
                info = describe(sorter, containerPositions(level, looked));
            }
            BlockPos shown = HOVER.get(uuid);
            if (info != null) {
                // Sent at once when the hovered container changes, otherwise refreshed every two seconds.
                if (looked.equals(shown) && server.getTickCount() % HOVER_REFRESH != 0) {
                    continue;
                }
                HOVER.put(uuid, looked);
                actionBar(player, info);
            } else if (shown != null) {
                // Only when hovering stops (or the target de-links): without this reset the bar
                // would freeze on the last hovered container's name while aiming anywhere else.
                HOVER.remove(uuid);
                // Restores the armed prompt once the hovered block stops matching a route.
                actionBar(player, pending.rest()
                        ? Component.translatable("screen.elvelio.sorter.rest.armed")
                                .withStyle(ChatFormatting.AQUA)
                        : Component.translatable("screen.elvelio.sorter.assign.armed",
                                pending.batch().size()).withStyle(ChatFormatting.AQUA));
            }
        }
    }

    /** Both halves of a double chest, otherwise just the block itself. */
    private static Set<BlockPos> containerPositions(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // A chest's TYPE is LEFT or RIGHT when it is half of a double chest.
        if (state.getBlock() instanceof ChestBlock && state.getValue(ChestBlock.TYPE) != ChestType.SINGLE) {
            return Set.of(pos, ChestBlock.getConnectedBlockPos(pos, state));
        }
        return Set.of(pos);
    }

    /** Names the items routed to the given container and whether it is the rest route; null if neither. */
    private static Component describe(SorterBlockEntity sorter, Set<BlockPos> positions) {
        List<Item> linked = sorter.itemsLinkedTo(positions);
        boolean rest = sorter.isFallback(positions);
        if (linked.isEmpty() && !rest) {
            return null;
        }
        MutableComponent names = Component.empty();
        // Example: six linked items show four names followed by the "more" text with 2.
        int shown = Math.min(linked.size(), HOVER_MAX_NAMES);
        for (int i = 0; i < shown; i++) {
            if (i > 0) {
                names.append(", ");
            }
            // copy() gives a mutable component, so styling leaves the item's own name untouched.
            names.append(linked.get(i).getDefaultInstance().getHoverName().copy().withStyle(ChatFormatting.WHITE));
        }
        if (linked.size() > shown) {
            names.append(Component.translatable("screen.elvelio.sorter.hover.more", linked.size() - shown));
        }
        if (rest) {
            if (!linked.isEmpty()) {
                names.append(", ");
            }
            names.append(Component.translatable("screen.elvelio.sorter.rest")
                    .withStyle(ChatFormatting.GOLD));
        }
        return Component.translatable("screen.elvelio.sorter.hover", names)
                .withStyle(ChatFormatting.YELLOW);
    }

    /**
     * Expired links are removed here. A link armed in another dimension is kept but reported as
     * absent, so it still works after returning, until it expires. Expiry is strict, so the
     * expiresAt tick itself still counts.
     */
    private static Pending activePending(ServerPlayer player, Level world) {
        Pending pending = PENDING.get(player.getUUID());
        if (pending == null) {
            return null;
        }
        if (world.getGameTime() > pending.expiresAt()) {
            PENDING.remove(player.getUUID());
            return null;
        }
        return pending.dimension().equals(world.dimension()) ? pending : null;
    }

    private static InteractionResult tryLink(ServerPlayer player, Level level, BlockPos target, Pending pending) {
        if (!(level.getBlockEntity(pending.sorterPos()) instanceof SorterBlockEntity sorter)) {
            PENDING.remove(player.getUUID());
            actionBar(player, Component.translatable("screen.elvelio.sorter.assign.gone")
                    .withStyle(ChatFormatting.RED));
            return InteractionResult.SUCCESS;
        }
        // A target that is out of range or not a container keeps the link pending, so the player
        // can click another block.
        if (!sorter.inRange(target)) {
            actionBar(player, Component.translatable("screen.elvelio.sorter.link.range", SorterBlockEntity.RANGE_CHUNKS)
                    .withStyle(ChatFormatting.RED));
            return InteractionResult.SUCCESS;
        }
        // Accepts whatever a hopper could feed at that position.
        Container destination = HopperBlockEntity.getContainerAt(level, target);
        if (destination == null) {
            actionBar(player, Component.translatable("screen.elvelio.sorter.link.invalid")
                    .withStyle(ChatFormatting.RED));
            return InteractionResult.SUCCESS;
        }
        // The link is consumed only after every check has passed.
        PENDING.remove(player.getUUID());
        level.playSound(null, target, SoundEvents.ENDER_EYE_DEATH, SoundSource.BLOCKS, 0.4F, 1.7F);
        if (pending.rest()) {
            sorter.setFallback(target);
            actionBar(player, Component.translatable("screen.elvelio.sorter.rest.done")
                    .withStyle(ChatFormatting.GREEN));
            return InteractionResult.SUCCESS;
        }
        sorter.assign(pending.batch(), target);
        actionBar(player, Component.translatable("screen.elvelio.sorter.link.done", pending.batch().size())
                .withStyle(ChatFormatting.GREEN));
        return InteractionResult.SUCCESS;
    }

    /** Custom-data key holding a copied sorter configuration on paper. */
    private static final String PAPER_KEY = "elvelio_sorter";

    /**
     * Paper in hand, clicking a sorter:
     * <ul>
     *   <li>paper holds a configuration and the player is not sneaking → paste it onto the sorter;</li>
     *   <li>otherwise → copy the sorter's configuration onto the paper: in place if it is a single
     *       sheet or already holds a configuration, else onto one sheet taken from the stack and
     *       put into the inventory.</li>
     * </ul>
     */
    private static void usePaper(ServerPlayer player, SorterBlockEntity sorter, ItemStack held) {
        CustomData data = held.get(DataComponents.CUSTOM_DATA);
        // A missing key gives null, and the paper is treated as blank.
        CompoundTag config = data == null ? null
                : data.copyTag().getCompound(PAPER_KEY).orElse(null);
        Level level = player.level();
        // Sneaking with configured paper skips the paste and falls through to the copy,
        // overwriting that paper in place.
        if (config != null && !player.isSecondaryUseActive()) {
            // A nonzero result[1] selects the skipped message, which shows both counts.
            int[] result = sorter.importConfig(level, config);
            level.playSound(null, sorter.getBlockPos(), SoundEvents.ENDER_EYE_DEATH, SoundSource.BLOCKS, 0.4F, 1.7F);
            actionBar(player, result[1] == 0
                    ? Component.translatable("screen.elvelio.sorter.paper.pasted", result[0])
                            .withStyle(ChatFormatting.GREEN)
                    : Component.translatable("screen.elvelio.sorter.paper.skipped", result[0], result[1])
                            .withStyle(ChatFormatting.YELLOW));
            return;
        }
        // With nothing to copy, the paper is left unchanged.
        if (sorter.configSize() == 0) {
            actionBar(player, Component.translatable("screen.elvelio.sorter.paper.empty")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        // Example: holding 16 blank sheets leaves 15 in hand and puts one configured sheet in the
        // inventory. A configured stack is rewritten as a whole.
        if (config != null || held.getCount() == 1) {
            // A single sheet, or paper already holding a configuration, is written in place.
            writePaper(held, sorter);
        } else {
            // A blank stack: one sheet becomes the copy and goes into the inventory.
            ItemStack paper = new ItemStack(Items.PAPER);
            writePaper(paper, sorter);
            held.consume(1, player);
            // Vanilla drops the sheet at the player's feet when the inventory has no room.
            player.getInventory().placeItemBackInInventory(paper, Prediction.SERVER_ONLY);
        }
        level.playSound(null, sorter.getBlockPos(), SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 1.0F, 1.0F);
        actionBar(player, Component.translatable("screen.elvelio.sorter.paper.copied", sorter.configSize())
                .withStyle(ChatFormatting.GREEN));
    }

    private static void writePaper(ItemStack paper, SorterBlockEntity sorter) {
        CompoundTag root = new CompoundTag();
        root.put(PAPER_KEY, sorter.exportConfig());
        // The whole custom-data tag is replaced, so any other keys on the paper are discarded.
        paper.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
        // Italic is turned off because custom names and lore render italic by default.
        paper.set(DataComponents.CUSTOM_NAME, Component.translatable("screen.elvelio.sorter.paper.name")
                .withStyle(style -> style.withItalic(false).withColor(ChatFormatting.AQUA)));
        paper.set(DataComponents.LORE, new ItemLore(List.of(
                Component.translatable("screen.elvelio.sorter.paper.lore", sorter.configSize())
                        .withStyle(style -> style.withItalic(false).withColor(ChatFormatting.GRAY)),
                Component.translatable("screen.elvelio.sorter.paper.lore2")
                        .withStyle(style -> style.withItalic(false).withColor(ChatFormatting.DARK_GRAY)))));
        // Glint marks a configured paper.
        paper.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
    }

    private static void actionBar(ServerPlayer player, Component message) {
        // true sends the message to the action bar instead of chat.
        player.sendSystemMessage(message, true);
    }
}
