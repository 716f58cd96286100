/*
 * Exercises the builder item from both sides: client ticks and frames outline a plan and cycle
 * modes with the attack key, and the server use places crying obsidian where the plan says. Each
 * test starts a server and joins a player with permission level 2 who runs givebatisseur. The
 * player then stands facing south above a stone block at (0, 64, 0). Outlines come from
 * outlines(), which sets the client's hit result before drawing a level frame; placement comes
 * from use(), and placed() counts the result layer by layer. Blocks are taken from the off hand or
 * the hotbar, and the count left is checked after each build.
 */
package com.elvelio.builder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvelio.TestGame;
import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BuilderTest {

    @TempDir
    Path dir;
    MinecraftServer server;
    ServerPlayer ben;
    ServerLevel level;
    Minecraft client;
    /**
     * Every plan is built on this stone; its top face is at y 65, which top() hits.
     */
    final BlockPos clicked = new BlockPos(0, 64, 0);

    @BeforeEach
    void start() throws Exception {
        server = TestGame.start(dir);
        ben = server.join("BenBuilder", true);
        level = ben.level();
        client = Minecraft.forPlayer(ben);
        server.setPermissionLevel(ben, 2);
        server.runCommand(ben, "givebatisseur");
        ben.snapTo(0.5, 65, -2.5, 0, 30);   // facing south
        level.setBlock(clicked, Blocks.STONE.defaultBlockState(), 3);
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /**
     * A hit on the clicked stone's top face at (x, 65, z). The x and z inside the block choose
     * where the click lands, which a 2×2 plan leans toward.
     */
    private BlockHitResult top(double x, double z) {
        return new BlockHitResult(new Vec3(x, 65, z), Direction.UP, clicked, false);
    }

    private void use(BlockHitResult hit) {
        ben.gameMode.useItemOn(ben, level, ben.getMainHandItem(), InteractionHand.MAIN_HAND, hit);
    }

    /**
     * Counts crying obsidian in the 5×5 square centred over clicked, y layers above it. The -2..2
     * range covers any 3×3 plan centred on clicked.
     */
    private int placed(int y) {
        int n = 0;
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                if (level.getBlockState(clicked.offset(dx, y, dz)).is(Blocks.CRYING_OBSIDIAN)) n++;
            }
        }
        return n;
    }

    /** What a level frame does: the collect event with this client current. */
    private int outlines(BlockHitResult hit) {
        // The client ticks first and the hit result is set afterwards, so the frame draws for this
        // hit rather than whatever the tick left. The return value is the number of outlines
        // drawn.
        client.tick();
        client.hitResult = hit;
        return client.drawLevel();
    }

    /** The attack key held that many ticks on Ben's client, sneaking or not, looking at the stone or up into the air. */
    private void attack(boolean shift, boolean miss, int ticks) {
        ben.setShiftKeyDown(shift);
        // A pitch of -90 looks straight up, so with miss no block is under the crosshair.
        ben.snapTo(0.5, 65, -2.5, 0, miss ? -90 : 30);
        // Mouse button 1 is held for the given ticks, then released with one more tick, so however
        // long it is held it is a single press. The view is then put back to pitch 30.
        InputConstants.setMouseDown(1, true);
        for (int i = 0; i < ticks; i++) client.tick();
        InputConstants.setMouseDown(1, false);
        client.tick();
        ben.snapTo(0.5, 65, -2.5, 0, 30);
    }

    @Test
    void theBuilderLaysAThreeByThreeFloorFromTheOffHandBlock() {
        // 64 blocks in the off hand; the 3×3 floor takes 9, leaving 55.
        ben.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.CRYING_OBSIDIAN, 64));
        // Before building, each of the 9 cells of the plan gets an outline.
        assertEquals(9, outlines(top(0.5, 0.5)));
        use(top(0.5, 0.5));
        assertEquals(9, placed(1));
        assertEquals(55, ben.getOffhandItem().getCount());
        // Every cell of the plan is now taken: no outline left.
        assertEquals(0, outlines(top(0.5, 0.5)));
    }

    @Test
    void shiftAttackInTheVoidCyclesTheModes() {
        // Neither a plain attack into the air nor a sneaking attack on the stone changes the mode,
        // which stays at the 3×3 floor.
        attack(false, true, 1);
        attack(true, false, 1);
        assertTrue(BuilderItem.size(ben.getMainHandItem()) == 3 && !BuilderItem.wall(ben.getMainHandItem()));
        // One cycle per press, however long the key is held.
        attack(true, true, 2);
        assertTrue(BuilderItem.wall(ben.getMainHandItem()));
        // The mode change is reported in the action bar, which received() records as the last
        // message.
        assertTrue(ben.received().getLast().startsWith("[actionbar]"), ben.received()::toString);
        attack(true, true, 1);
        // The next step in the cycle is a 2×2 floor.
        assertTrue(BuilderItem.size(ben.getMainHandItem()) == 2 && !BuilderItem.wall(ben.getMainHandItem()));
        // Two more presses return to the 3×3 floor, so the cycle has four states counted from the
        // 3×3 floor.
        attack(true, true, 1);
        attack(true, true, 1);
        assertTrue(BuilderItem.size(ben.getMainHandItem()) == 3 && !BuilderItem.wall(ben.getMainHandItem()));
    }

    @Test
    void aWallStandsAcrossTheLookAndTakesFromTheHotbar() {
        // One sneaking press into the air switches to the wall.
        attack(true, true, 1);
        ben.setShiftKeyDown(false);
        // No off-hand block this time: the 64 blocks sit in hotbar slot 4, and the wall takes 9 of
        // them (64 to 55).
        ben.getInventory().setItem(4, new ItemStack(Items.CRYING_OBSIDIAN, 64));
        use(top(0.5, 0.5));
        // Facing south, the wall spans x -1..1 and rises three blocks from the clicked top.
        for (int y = 1; y <= 3; y++) {
            assertEquals(3, placed(y), "layer " + y);
            // x -1 holds a block at every height, so the wall runs along x at z 0.
            assertTrue(level.getBlockState(clicked.offset(-1, y, 0)).is(Blocks.CRYING_OBSIDIAN));
        }
        assertEquals(55, ben.getInventory().getItem(4).getCount());
    }

    @Test
    void aSmallFloorLeansTowardTheClickAndStopsWhenBlocksRunOut() {
        attack(true, true, 1);
        attack(true, true, 1);   // 2x2 floor
        ben.setShiftKeyDown(false);
        // Only 3 blocks for a 4-cell plan: the outlines and the placement both stop at 3, and the
        // slot ends empty.
        ben.getInventory().setItem(4, new ItemStack(Items.CRYING_OBSIDIAN, 3));
        // The click at x 0.8, z 0.2 lies in the stone's east and north half, so the 2×2 plan leans
        // that way. The cell to the west and the cell to the south stay empty.
        assertEquals(3, outlines(top(0.8, 0.2)));
        use(top(0.8, 0.2));
        assertEquals(3, placed(1));
        assertTrue(ben.getInventory().getItem(4).isEmpty());
        assertTrue(level.getBlockState(clicked.offset(1, 1, -1)).is(Blocks.CRYING_OBSIDIAN)
                || level.getBlockState(clicked.offset(0, 1, -1)).is(Blocks.CRYING_OBSIDIAN));
        assertTrue(level.getBlockState(clicked.offset(-1, 1, 0)).isAir() && level.getBlockState(clicked.offset(0, 1, 1)).isAir());
        // With no block at all, nothing is built and nothing is outlined.
        level.setBlock(clicked.offset(5, 0, 0), Blocks.STONE.defaultBlockState(), 3);
        // A second stone five blocks east, clicked after all blocks are spent: no outline, and
        // nothing above it.
        BlockHitResult other = new BlockHitResult(new Vec3(5.5, 65, 0.5), Direction.UP, clicked.offset(5, 0, 0), false);
        assertEquals(0, outlines(other));
        use(other);
        assertTrue(level.getBlockState(clicked.offset(5, 1, 0)).isAir());
    }
}
