/*
 * Tests for the planter item, each run on a fresh game server in a temporary directory with one
 * joined player. Using a planter on dirt tills and plants a square whose size depends on the tier.
 * Breaking a crop while holding a planter harvests and replants the ripe crops around it. The
 * fields server, pat and level are set in start before every test and the server is stopped in
 * stop afterwards. The helpers ground, use and count all work on a flat square of side 2 × radius
 * + 1 at one height, read through level.
 */
package com.elvelio.planter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvelio.TestGame;
import com.elvelio.registry.ModItems;

import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.SugarCaneBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlanterLogicTest {
    /**
     * A sugar cane block built here with no collision. The harvest test places its cane column
     * with this instance and checks it with is(CANE), so those checks match only this block and
     * not the game's own cane.
     */
    static final Block CANE = new SugarCaneBlock(BlockBehaviour.Properties.of().noCollision());

    /**
     * JUnit gives each test its own empty directory, so every server starts on a new world with
     * nothing left over from an earlier test.
     */
    @TempDir
    Path dir;
    MinecraftServer server;
    ServerPlayer pat;
    ServerLevel level;

    @BeforeEach
    void start() throws Exception {
        server = TestGame.start(dir);
        pat = server.join("PatPlanter", true);
        level = pat.level();
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /**
     * Puts dirt on every position of the (2r+1)×(2r+1) square at the centre's height; radius 3
     * covers 7 × 7 = 49 blocks. Flag 3 is the usual block-update-plus-client-sync flag.
     */
    private void ground(BlockPos center, int radius) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                level.setBlock(center.offset(dx, 0, dz), Blocks.DIRT.defaultBlockState(), 3);
            }
        }
    }

    /**
     * Sends a right click on the top face of pos, aimed at its centre, with whatever the main hand
     * holds, the same path the game takes for a player using an item on a block.
     */
    private void use(BlockPos pos) {
        pat.gameMode.useItemOn(pat, level, pat.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /**
     * Counts the positions in the square at the centre's height that hold block. Crops stand one
     * block above the farmland, so callers pass center.above() to count them.
     */
    private int count(BlockPos center, int radius, Block block) {
        int n = 0;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (level.getBlockState(center.offset(dx, 0, dz)).is(block)) n++;
            }
        }
        return n;
    }

    @Test
    void anIronPlanterTillsAndPlantsAThreeByThreeSquare() {
        BlockPos center = new BlockPos(0, 64, 0);
        // The dirt reaches radius 3 (7 × 7) while the iron planter should work on 3 × 3, so any
        // tilling beyond the square would raise the radius-3 count above 9.
        ground(center, 3);
        pat.getInventory().setItem(0, new ItemStack(ModItems.PLANTER_FER));
        // The seeds sit in slot 5, not in a hand, so the planter has to draw them from the
        // inventory: 20 seeds less 9 planted leaves 11.
        pat.getInventory().setItem(5, new ItemStack(Items.WHEAT_SEEDS, 20));
        use(center);
        assertEquals(9, count(center, 3, Blocks.FARMLAND));
        assertEquals(9, count(center.above(), 3, Blocks.WHEAT));
        assertEquals(11, pat.getInventory().getItem(5).getCount());
        // Tilling and planting count apart: 18 durability for a fresh square.
        assertEquals(18, pat.getMainHandItem().getDamageValue());
    }

    @Test
    void tillingFollowsTheTierSizeTheSeedsAndTheFreeSpace() {
        BlockPos center = new BlockPos(40, 64, 0);
        ground(center, 4);
        // The stone one block above (1, 0, 1) covers that dirt, so it is not tilled: the 5 × 5
        // square gives 25 − 1 = 24 farmland.
        level.setBlock(center.offset(1, 1, 1), Blocks.STONE.defaultBlockState(), 3);
        pat.getInventory().setItem(0, new ItemStack(ModItems.PLANTER_OR));
        // Carrots in slot 7 come before the wheat seeds in slot 8, so carrots are the seed chosen,
        // and no wheat is planted once the three carrots are used up.
        pat.getInventory().setItem(7, new ItemStack(Items.CARROT, 3));
        pat.getInventory().setItem(8, new ItemStack(Items.WHEAT_SEEDS, 30));
        use(center);
        // 5x5 less the covered block; the first seed found (carrots) runs out after three.
        assertEquals(24, count(center, 2, Blocks.FARMLAND));
        assertEquals(3, count(center.above(), 2, Blocks.CARROTS));
        assertEquals(0, count(center.above(), 4, Blocks.WHEAT));
        // Farmland inside radius 4 less farmland inside radius 2 must be zero, so nothing outside
        // the 5 × 5 square was tilled.
        assertEquals(0, count(center, 4, Blocks.FARMLAND) - count(center, 2, Blocks.FARMLAND));

        // Without seeds, or from the off hand, nothing is tilled.
        BlockPos other = new BlockPos(80, 64, 0);
        ground(other, 2);
        pat.getInventory().setItem(7, ItemStack.EMPTY);
        pat.getInventory().setItem(8, ItemStack.EMPTY);
        // Plain dirt, a planter in hand, but no seed anywhere in the inventory.
        use(other);
        assertEquals(0, count(other, 2, Blocks.FARMLAND));
        pat.getInventory().setItem(8, new ItemStack(Items.WHEAT_SEEDS, 30));
        pat.getInventory().setItem(0, ItemStack.EMPTY);
        // Seeds are back in the inventory, but the planter is now only in the off hand and the use
        // is sent for OFF_HAND; that alone must leave the dirt untouched.
        pat.setItemSlot(net.minecraft.world.entity.EquipmentSlot.OFFHAND, new ItemStack(ModItems.PLANTER_FER));
        pat.gameMode.useItemOn(pat, level, pat.getOffhandItem(), InteractionHand.OFF_HAND,
                new BlockHitResult(Vec3.atCenterOf(other), Direction.UP, other, false));
        assertEquals(0, count(other, 2, Blocks.FARMLAND));
    }

    @Test
    void breakingAPlantHarvestsRipeCropsAroundAndReplantsThem() {
        BlockPos center = new BlockPos(0, 64, 40);
        CropBlock wheat = (CropBlock) Blocks.WHEAT;
        // A row of nine ripe wheat plants (age 7) on farmland, from dx −4 to dx 4.
        for (int dx = -4; dx <= 4; dx++) {
            level.setBlock(center.offset(dx, -1, 0), Blocks.FARMLAND.defaultBlockState(), 3);
            level.setBlock(center.offset(dx, 0, 0), wheat.getStateForAge(7), 3);
        }
        // Two plants are then set back to unripe ages: the neighbour at dx 1 (age 3) and the crop
        // that will be broken (age 2).
        level.setBlock(center.offset(1, 0, 0), wheat.getStateForAge(3), 3);
        level.setBlock(center, wheat.getStateForAge(2), 3);
        // A cane column two layers up: everything above the bottom cane goes.
        BlockPos cane = center.offset(2, 0, 2);
        level.setBlock(cane.below(), Blocks.DIRT.defaultBlockState(), 3);
        // Three cane blocks stacked on dirt at horizontal offset (2, 2) from the broken crop,
        // close enough to fall within the harvest reach.
        for (int y = 0; y < 3; y++) level.setBlock(cane.offset(0, y, 0), CANE.defaultBlockState(), 3);
        pat.getInventory().setItem(0, new ItemStack(ModItems.PLANTER_FER));

        // destroyBlock returns false because the planter takes over the break, which is why the
        // broken crop is still there at age 2 afterwards.
        assertFalse(pat.gameMode.destroyBlock(center));
        // The unripe broken crop and the unripe neighbour stay; ripe ones within reach 3 are replanted.
        assertEquals(2, level.getBlockState(center).getValue(CropBlock.AGE));
        assertEquals(3, level.getBlockState(center.offset(1, 0, 0)).getValue(CropBlock.AGE));
        // dx −3 to −1 and 2 to 3 are ripe plants within reach 3 of the centre, so each was
        // harvested and set back to age 0.
        for (int dx : new int[] {-3, -2, -1, 2, 3}) {
            assertEquals(0, level.getBlockState(center.offset(dx, 0, 0)).getValue(CropBlock.AGE), "dx " + dx);
        }
        // dx 4 lies beyond reach 3, so that ripe plant is left at age 7.
        assertEquals(7, level.getBlockState(center.offset(4, 0, 0)).getValue(CropBlock.AGE));
        assertTrue(level.getBlockState(cane).is(CANE));
        // Only the bottom cane stays; the block above it, and so the whole top of the column, is
        // now air.
        assertTrue(level.getBlockState(cane.above()).isAir());
        // Each replanted crop took back the seed it dropped. Five crops and two canes: 1 durability.
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(center).inflate(6), e -> true).isEmpty());
        assertEquals(1, pat.getMainHandItem().getDamageValue());

        // Without a planter the break is the game's own.
        pat.getInventory().setItem(0, ItemStack.EMPTY);
        // With an empty main hand the break goes through the game's normal path, returns true and
        // leaves air.
        assertTrue(pat.gameMode.destroyBlock(center));
        assertTrue(level.getBlockState(center).isAir());
    }
}
