package com.elvelio.planter;

import com.elvelio.enchant.AutoPickupLogic;

import java.util.List;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.SugarCaneBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Area farming with the planter, two unrelated behaviours:
 * <ul>
 *   <li><b>Right-click</b> on the ground (a dirt-like block): turns the size x size square into farmland and
 *       plants it with the first seed type found in the inventory. Nothing happens without seeds.</li>
 *   <li><b>Break</b> a crop / nether wart / cocoa / sugar cane / melon / pumpkin: cancel the break and
 *       harvest every ripe plant within the planter's reach, one layer above and below, replanting crops.</li>
 * </ul>
 * Fires only for players holding a {@link PlanterItem}.
 */
public final class PlanterLogic {
    /** Layers above and below the broken plant that are harvested too. */
    private static final int HARVEST_DY = 1;
    /** 1 durability is lost per this many plants harvested in one break. */
    private static final int PLANTS_PER_DAMAGE = 10;

    private PlanterLogic() {
    }

    public static void register() {
        UseBlockCallback.EVENT.register(PlanterLogic::onUse);
        PlayerBlockBreakEvents.BEFORE.register(PlanterLogic::onBreak);
    }

    // Right-click ground -> till + plant; crops only.
    private static InteractionResult onUse(Player player, Level world, InteractionHand hand, BlockHitResult hit) {
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        ItemStack stack = player.getItemInHand(hand);
        if (!(stack.getItem() instanceof PlanterItem planter)) return InteractionResult.PASS;
        BlockPos clicked = hit.getBlockPos();
        if (!isTillable(world.getBlockState(clicked).getBlock())) return InteractionResult.PASS;

        if (world instanceof ServerLevel level && player instanceof ServerPlayer serverPlayer) {
            till(level, serverPlayer, planter, stack, clicked, hand);
        }
        return InteractionResult.SUCCESS; // off the server, just swallow the click (no client job)
    }

    private static void till(ServerLevel level, ServerPlayer player, PlanterItem planter, ItemStack tool, BlockPos clicked, InteractionHand hand) {
        boolean creative = player.getAbilities().instabuild;
        Inventory inv = player.getInventory();
        Item seedItem = findSeed(inv);
        // onUse still reports the click as handled when there are no seeds.
        if (seedItem == null) return; // only act when there is something to plant

        Block crop = cropFor(seedItem);
        int half = planter.size / 2;
        int low = -half;
        // Size 3 gives half 1 and offsets -1..1. Size 4 gives half 2 and offsets -2..1, so even
        // sizes sit one block off-centre toward negative x and z.
        int high = planter.size - 1 - half;
        int damage = 0; // one count per block actually changed this click
        for (int dx = low; dx <= high; dx++) {
            for (int dz = low; dz <= high; dz++) {
                BlockPos pos = clicked.offset(dx, 0, dz);
                if (!isTillable(level.getBlockState(pos).getBlock())) continue;
                BlockPos above = pos.above();
                if (!level.getBlockState(above).isAir()) continue; // already occupied
                // Existing farmland is not re-set and costs no durability.
                if (!level.getBlockState(pos).is(Blocks.FARMLAND)) {
                    level.setBlockAndUpdate(pos, Blocks.FARMLAND.defaultBlockState());
                    damage++;
                }
                // The seed type is fixed for the whole click. Once it runs out, the remaining
                // spots are still tilled but left unplanted, even if other seeds are in the
                // inventory.
                if (consumeSeed(inv, seedItem, creative)) {
                    level.setBlockAndUpdate(above, crop.defaultBlockState());
                    damage++;
                }
            }
        }
        if (damage > 0) {
            level.playSound(null, clicked, SoundEvents.HOE_TILL.value(), SoundSource.BLOCKS, 1f, 1f);
            // One swing for the whole area.
            player.swing(hand, player.getItemInHand(hand).getInteractAnimation(), true);
            // Tilling and planting count separately, so a fresh 3x3 square with enough seeds costs
            // 18 durability.
            if (!creative) tool.hurtAndBreak(damage, level, player, t -> {});
        }
    }

    /** First seed-like item in the inventory, or null if none. Searched in hotbar and main inventory alike. */
    private static Item findSeed(Inventory inv) {
        // Slots 0-35 cover the hotbar and main inventory; armor and offhand are never searched.
        for (int i = 0; i < Inventory.INVENTORY_SIZE; i++) {
            Item item = inv.getItem(i).getItem();
            if (cropFor(item) != null) return item;
        }
        return null;
    }

    /** Take one seed from anywhere (creative plants for free). False only when out of seeds. */
    private static boolean consumeSeed(Inventory inv, Item item, boolean creative) {
        if (creative) return true;
        for (int i = 0; i < Inventory.INVENTORY_SIZE; i++) {
            ItemStack s = inv.getItem(i);
            // The isEmpty check skips a zero-count stack that still reports the item.
            if (s.getItem() == item && !s.isEmpty()) {
                s.shrink(1);
                return true;
            }
        }
        return false;
    }

    private static boolean onBreak(Level world, Player player, BlockPos pos, BlockState state, BlockEntity be) {
        // Returning true lets the vanilla break go ahead.
        if (!(world instanceof ServerLevel level) || !(player instanceof ServerPlayer sp)) return true;
        ItemStack tool = sp.getMainHandItem();
        // The broken block only has to be a plant, not ripe. Breaking an unripe crop still cancels
        // its break and harvests ripe plants around it, while it stays in place.
        if (!(tool.getItem() instanceof PlanterItem planter) || !isPlant(level, pos, state)) return true;
        harvest(level, sp, tool, planter, pos);
        return false; // cancel vanilla's break of this block; we handled it
    }

    // Harvest ripe plants up to size blocks away horizontally and HARVEST_DY layers above and below the broken plant.
    // Crops, nether wart and cocoa are replanted at age 0. With auto-pickup the drops go into the inventory first.
    // Durability: 1 per PLANTS_PER_DAMAGE plants; creative harvests for free.
    private static void harvest(ServerLevel level, ServerPlayer player, ItemStack tool, PlanterItem planter, BlockPos center) {
        int reach = planter.size;
        boolean creative = player.getAbilities().instabuild;
        boolean autoPickup = AutoPickupLogic.has(level, tool);
        int harvested = 0;
        for (int dy = -HARVEST_DY; dy <= HARVEST_DY; dy++) {
            // Reach is the full size, not half of it, so size 3 scans a 7x7 area on 3 layers. That
            // is 147 positions, wider than the tilled square.
            for (int dx = -reach; dx <= reach; dx++) {
                for (int dz = -reach; dz <= reach; dz++) {
                    BlockPos pos = center.offset(dx, dy, dz);
                    BlockState state = level.getBlockState(pos);
                    // Positions the player may not interact with are skipped.
                    if (!isRipe(level, pos, state) || !level.mayInteract(player, pos)) continue;
                    // Each cane block cleared counts toward durability. The column is cleared up
                    // to its top, even above HARVEST_DY.
                    if (state.getBlock() instanceof SugarCaneBlock) harvested += harvestCane(level, player, tool, pos, autoPickup);
                    else {
                        harvestOne(level, player, tool, pos, state, autoPickup, creative);
                        harvested++;
                    }
                }
            }
        }
        if (harvested > 0) {
            player.swing(InteractionHand.MAIN_HAND, tool.getAttackAnimation(), true);
            // This is a rounded-up division: 1 plant costs 1, 10 cost 1, 11 cost 2.
            if (!creative) tool.hurtAndBreak((harvested + PLANTS_PER_DAMAGE - 1) / PLANTS_PER_DAMAGE, level, player, t -> {});
        }
    }

    /** Break a cane column from its top down to {@code base}; the cane below base stays planted. Returns blocks cleared. */
    private static int harvestCane(ServerLevel level, ServerPlayer player, ItemStack tool, BlockPos base, boolean autoPickup) {
        BlockPos top = base;
        while (level.getBlockState(top.above()).getBlock() instanceof SugarCaneBlock) top = top.above();
        int count = 0;
        // Top-down order means no cane is left standing on a removed one, which would make it
        // break on its own and skip auto-pickup.
        for (BlockPos pos = top; pos.getY() >= base.getY(); pos = pos.below()) {
            // Canes are never replanted, so the creative flag has no effect here.
            harvestOne(level, player, tool, pos, level.getBlockState(pos), autoPickup, false);
            count++;
        }
        return count;
    }

    /** Break one plant: drop its loot (or auto-pickup), replant a growable crop, else clear.
     *  Outside creative the replant costs one seed, taken from the drops or else from the inventory. */
    private static void harvestOne(ServerLevel level, ServerPlayer player, ItemStack tool, BlockPos pos, BlockState state,
                                   boolean autoPickup, boolean creative) {
        // Drops are computed from the original state before the block is replaced.
        List<ItemStack> drops = Block.getDrops(state, level, pos, null, player, tool);
        BlockState replantState = replantState(state);
        if (replantState != null && !creative) {
            // A crop block's item form is the item that plants it, for example wheat seeds, carrot
            // or cocoa beans.
            Item seed = state.getBlock().asItem();
            // take the seed once: from this block's drops (its normal drop) else anywhere in the inventory
            if (!takeSeed(drops, seed) && !consumeSeed(player.getInventory(), seed, false)) replantState = null;
        }
        level.levelEvent(2001, pos, Block.getId(state));
        level.setBlock(pos, replantState != null ? replantState : Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        for (ItemStack drop : drops) {
            // add shrinks the stack by what fit, so the next line drops only the remainder.
            if (autoPickup && !drop.isEmpty()) player.getInventory().add(drop); // straight to inventory (overflow drops)
            if (!drop.isEmpty()) Block.popResource(level, pos, drop); // whatever did not fit on the ground
        }
    }

    /** Strip one {@code seed} out of the drops (the pulled crop still yields its normal seeds). */
    private static boolean takeSeed(List<ItemStack> drops, Item seed) {
        for (ItemStack drop : drops) {
            if (drop.is(seed)) {
                // This mutates the drop in the list. A stack shrunk to zero is skipped later by
                // the isEmpty checks.
                drop.shrink(1);
                return true;
            }
        }
        return false;
    }

    /** The planted state for a just-broken growable plant, or null if the block is not replanted. */
    private static BlockState replantState(BlockState state) {
        Block b = state.getBlock();
        if (b instanceof CropBlock crop) return crop.getStateForAge(0);
        // setValue keeps the other properties of the old state, which cocoa needs to keep its
        // facing.
        if (b instanceof NetherWartBlock) return state.setValue(NetherWartBlock.AGE, 0);
        if (b instanceof CocoaBlock) return state.setValue(CocoaBlock.AGE, 0);
        return null;
    }

    private static boolean isPlant(ServerLevel level, BlockPos pos, BlockState state) {
        Block b = state.getBlock();
        return b instanceof CropBlock || b instanceof NetherWartBlock || b instanceof CocoaBlock
            || b instanceof SugarCaneBlock || isStemFruit(level, pos, state);
    }

    private static boolean isRipe(ServerLevel level, BlockPos pos, BlockState state) {
        Block b = state.getBlock();
        if (b instanceof CropBlock crop) return crop.isMaxAge(state);
        if (b instanceof NetherWartBlock) return state.getValue(NetherWartBlock.AGE) >= 3;
        // Ages 3 and 2 are the maximum ages of nether wart and cocoa.
        if (b instanceof CocoaBlock) return state.getValue(CocoaBlock.AGE) >= 2;
        // only a cane standing on another cane; the bottom one stays to regrow
        if (b instanceof SugarCaneBlock) return level.getBlockState(pos.below()).getBlock() instanceof SugarCaneBlock;
        // Blocks that are not plants fall through here and return false.
        return isStemFruit(level, pos, state); // a melon/pumpkin on a stem
    }

    private static boolean isStemFruit(ServerLevel level, BlockPos pos, BlockState state) {
        // A melon or pumpkin counts only next to an attached stem, so loose placed blocks are
        // never harvested.
        if (!state.is(Blocks.MELON) && !state.is(Blocks.PUMPKIN)) return false;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockState n = level.getBlockState(pos.relative(d));
            if (n.is(Blocks.ATTACHED_MELON_STEM) || n.is(Blocks.ATTACHED_PUMPKIN_STEM)) return true;
        }
        return false;
    }

    private static boolean isTillable(Block b) {
        // Farmland is included so that existing farmland can be replanted.
        return b == Blocks.DIRT || b == Blocks.GRASS_BLOCK || b == Blocks.COARSE_DIRT
            || b == Blocks.DIRT_PATH || b == Blocks.FARMLAND;
    }

    /** The crop a seed grows, or null if the item is not a seed. */
    private static Block cropFor(Item item) {
        if (item == Items.WHEAT_SEEDS) return Blocks.WHEAT;
        if (item == Items.BEETROOT_SEEDS) return Blocks.BEETROOTS;
        // Carrots and potatoes are both the harvest and the seed.
        if (item == Items.CARROT) return Blocks.CARROTS;
        if (item == Items.POTATO) return Blocks.POTATOES;
        return null;
    }
}
