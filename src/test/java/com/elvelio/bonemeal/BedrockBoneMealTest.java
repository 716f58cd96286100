/*
 * Drives bone meal through the server-side use path on a block and checks what grows, where, and
 * how much bone meal leaves hotbar slot 0. Each test starts a fresh server in a temporary folder
 * and joins one player holding 10 bone meal. It lays out blocks with setBlock, calls boneMeal,
 * then reads the world and meal() back. Cane and cactus are checked for a column growing up to a
 * limit, the flower for copies spread on nearby ground, and stone for a use that is passed on
 * untouched.
 */
package com.elvelio.bonemeal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvelio.TestGame;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.SuspiciousStewEffects;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CactusBlock;
import net.minecraft.world.level.block.FlowerBlock;
import net.minecraft.world.level.block.SugarCaneBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BedrockBoneMealTest {
    /**
     * These blocks are built from their classes rather than taken from Blocks. Every is() check
     * compares against these same instances, so the block placed and the block checked must be the
     * same constant.
     */
    static final Block CANE = new SugarCaneBlock(BlockBehaviour.Properties.of().noCollision());
    static final Block CACTUS = new CactusBlock(BlockBehaviour.Properties.of());
    static final Block POPPY = new FlowerBlock(new SuspiciousStewEffects(List.of()), BlockBehaviour.Properties.of().noCollision());

    @TempDir
    Path dir;
    MinecraftServer server;
    ServerPlayer bob;
    ServerLevel level;

    @BeforeEach
    void start() throws Exception {
        // Each test gets its own server under the JUnit temporary folder, and stop() stops it
        // again.
        server = TestGame.start(dir);
        bob = server.join("BobBoneMeal", true);
        level = bob.level();
        // boneMeal uses the main-hand stack while meal() reads slot 0, so the cost assertions rely
        // on slot 0 being the selected slot and count down from 10.
        bob.getInventory().setItem(0, new ItemStack(Items.BONE_MEAL, 10));
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /**
     * Uses the main-hand item on the top face of pos, hit at the block's centre, the way a click
     * reaches the server's game mode. The result tells whether the use was taken or passed on.
     */
    private InteractionResult boneMeal(BlockPos pos) {
        return bob.gameMode.useItemOn(bob, level, bob.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    private int meal() {
        return bob.getInventory().getItem(0).getCount();
    }

    @Test
    void boneMealGrowsASugarCaneColumnToThreeBlocks() {
        BlockPos base = new BlockPos(0, 64, 0);
        // Flag 3 notifies neighbours and sends the change to clients. The dirt below gives the
        // cane ground to stand on.
        level.setBlock(base.below(), Blocks.DIRT.defaultBlockState(), 3);
        level.setBlock(base, CANE.defaultBlockState(), 3);
        // One use on a single cane gives base plus two new blocks, three in all, with air above,
        // for one bone meal (10 to 9).
        assertTrue(boneMeal(base).consumesAction());
        assertTrue(level.getBlockState(base.above()).is(CANE) && level.getBlockState(base.offset(0, 2, 0)).is(CANE));
        assertTrue(level.getBlockState(base.offset(0, 3, 0)).isAir());
        assertEquals(9, meal());
        // A full column takes nothing more, spends nothing, and still swallows the use.
        assertTrue(boneMeal(base.offset(0, 2, 0)).consumesAction());
        assertTrue(level.getBlockState(base.offset(0, 3, 0)).isAir());
        assertEquals(9, meal());
    }

    @Test
    void aCactusStopsAtTheFirstObstacleAndCreativeSpendsNothing() {
        // The cactus sits on stone with a stone block two above it, so only the cell at +1 is free
        // to grow into.
        BlockPos base = new BlockPos(4, 64, 0);
        level.setBlock(base.below(), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(base, CACTUS.defaultBlockState(), 3);
        level.setBlock(base.offset(0, 2, 0), Blocks.STONE.defaultBlockState(), 3);
        // In creative the use still grows the cactus, but the count must stay at 10.
        bob.setGameMode(GameType.CREATIVE);
        boneMeal(base);
        assertTrue(level.getBlockState(base.above()).is(CACTUS));
        assertTrue(level.getBlockState(base.offset(0, 2, 0)).is(Blocks.STONE));
        assertEquals(10, meal());
    }

    @Test
    void aFlowerIsCopiedOnlyWhereItCanStand() {
        BlockPos flower = new BlockPos(10, 64, 10);
        // This builds a 5×5 ground under the flower: columns with dx below 0 are stone and the
        // rest grass. Copies can therefore land only in the 14 grass cells other than the flower's
        // own.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                level.setBlock(flower.offset(dx, -1, dz), (dx < 0 ? Blocks.STONE : Blocks.GRASS_BLOCK).defaultBlockState(), 3);
            }
        }
        level.setBlock(flower, POPPY.defaultBlockState(), 3);
        int copies = 0;
        // Five uses on the same flower; any single use may place copies or none.
        for (int i = 0; i < 5; i++) {
            boneMeal(flower);
        }
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                // The flower's own cell is skipped so only copies are counted. A copy at dx below
                // 0 would stand on stone and fails the test.
                if (level.getBlockState(flower.offset(dx, 0, dz)).is(POPPY) && (dx != 0 || dz != 0)) {
                    assertTrue(dx >= 0, "no flower on stone");
                    copies++;
                }
            }
        }
        // Over five uses the test asserts a range of 1 to 10 copies, not an exact count.
        assertTrue(copies >= 1 && copies <= 10, "copies " + copies);
        // Each use that placed something costs one bone meal.
        assertTrue(meal() < 10);
    }

    @Test
    void otherBlocksAreLeftToTheGame() {
        BlockPos stone = new BlockPos(20, 64, 0);
        level.setBlock(stone, Blocks.STONE.defaultBlockState(), 3);
        // Stone is not handled here: the use returns PASS and no bone meal is spent.
        assertSame(InteractionResult.PASS, boneMeal(stone));
        assertEquals(10, meal());
    }
}
