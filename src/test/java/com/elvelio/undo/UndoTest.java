/*
 * Checks /undo on explosions in a live test game. floor lays a 5 by 5 stone square at y 63,
 * lightPowerTnt places and lights a T2 with flint and steel and runs 80 ticks so its blast is
 * over, and groundItems sums the items dropped near a square. Each test reads the undo reply from
 * the newest received line, then checks blocks and items in the level. The tests cover restoring
 * blocks and taking items back, grouping one author's close blasts, blocks a blast left standing,
 * and the game's own TNT.
 */
package com.elvelio.undo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvelio.TestGame;
import com.elvelio.registry.ModBlocks;
import com.elvelio.tnt.TntTier;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UndoTest {

    @TempDir
    Path dir;

    /**
     * Returns the 25 positions in x-major order, with x from cx - 2 to cx + 2 and z from -2 to 2,
     * so getFirst is (cx - 2, 63, -2); tests use that first cell to set a different block.
     */
    static List<BlockPos> floor(ServerLevel level, int cx) {
        List<BlockPos> placed = new ArrayList<>();
        for (int x = cx - 2; x <= cx + 2; x++)
            for (int z = -2; z <= 2; z++) {
                BlockPos pos = new BlockPos(x, 63, z);
                level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
                placed.add(pos);
            }
        return placed;
    }

    static void lightPowerTnt(MinecraftServer server, ServerPlayer p, BlockPos pos) {
        p.level().setBlock(pos, ModBlocks.TNTS.get(TntTier.T2).defaultBlockState(), 3);
        p.getInventory().setItem(0, new ItemStack(Items.FLINT_AND_STEEL));
        p.gameMode.useItemOn(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        // 80 ticks is the T2 fuse, so the blast is over by the time this returns.
        for (int i = 0; i < 80; i++) server.tick();
    }

    static int groundItems(ServerLevel level, int cx) {
        // The box is the block at (cx, 64, 0) grown by 10 each way, 21 blocks wide. Stack counts
        // are summed, so a merged stack counts each of its items.
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(new BlockPos(cx, 64, 0)).inflate(10)).stream()
                .mapToInt(e -> e.getItem().getCount()).sum();
    }

    @Test
    void undoPutsBlocksBackWhereAirIsAndTakesTheDropsBack() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerPlayer alice = server.join("UndoAlice", true);
        ServerPlayer op = server.join("UndoOp", true);
        ServerLevel level = alice.level();
        List<BlockPos> stone = floor(level, 0);
        lightPowerTnt(server, alice, new BlockPos(0, 64, 0));
        // The T2 blast clears all 25 floor cells.
        assertTrue(stone.stream().allMatch(p -> level.getBlockState(p).isAir()));
        int dropped = groundItems(level, 0);
        assertTrue(dropped > 0);
        // Alice picks one up; a block is built in the crater since.
        ItemEntity picked = level.getEntitiesOfClass(ItemEntity.class, new AABB(new BlockPos(0, 64, 0)).inflate(10)).getFirst();
        alice.getInventory().setItem(5, picked.getItem().split(1));
        level.setBlock(stone.getFirst(), Blocks.DIRT.defaultBlockState(), 3);

        // Alice has no permission level set, and /undo returns 0, a failed command.
        assertEquals(0, server.runCommand(alice, "undo"));
        server.setPermissionLevel(op, 2);
        // An author with no recorded blast gets a reply saying there is nothing to undo.
        server.runCommand(op, "undo Someone");
        assertEquals("[chat] Aucune explosion annulable de Someone.", op.received().getLast());
        // The name matches despite its different case. The block count is 24, that is 25 - 1,
        // because the dirt cell is no longer air and is left alone. The item count is the full
        // dropped total, and the item in Alice's slot 5 is taken back too, as the empty slot
        // shows.
        server.runCommand(op, "undo undoalice");
        assertEquals("[chat] " + (stone.size() - 1) + " blocs reposés, " + dropped
                + " objets repris — explosion de UndoAlice en 0 64 0", op.received().getLast());
        assertTrue(stone.stream().skip(1).allMatch(p -> level.getBlockState(p).is(Blocks.STONE)));
        assertTrue(level.getBlockState(stone.getFirst()).is(Blocks.DIRT));
        assertEquals(0, groundItems(level, 0));
        assertTrue(alice.getInventory().getItem(5).isEmpty());
        // The record is used up, so a second undo for the same author finds nothing.
        server.runCommand(op, "undo UndoAlice");
        assertEquals("[chat] Aucune explosion annulable de UndoAlice.", op.received().getLast());
        server.stop();
    }

    @Test
    void blastsOfOneAuthorWithinFiveSecondsAreUndoneTogether() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerPlayer alice = server.join("UndoTwice", true);
        server.setPermissionLevel(alice, 2);
        ServerLevel level = alice.level();
        // Two 25-cell floors centered 10 blocks apart.
        List<BlockPos> first = floor(level, 30), second = floor(level, 40);
        lightPowerTnt(server, alice, new BlockPos(30, 64, 0));
        // The second blast comes 80 ticks, 4 seconds at 20 ticks per second, after the first,
        // inside the five-second window. So one /undo reports 50 blocks, 2 × 25, and restores both
        // floors.
        lightPowerTnt(server, alice, new BlockPos(40, 64, 0));
        // Run with no name by the author, /undo here undoes her own blasts.
        server.runCommand(alice, "undo");
        assertTrue(alice.received().getLast().startsWith("[chat] 50 blocs reposés"), alice.received().getLast());
        assertTrue(first.stream().allMatch(p -> level.getBlockState(p).is(Blocks.STONE)));
        assertTrue(second.stream().allMatch(p -> level.getBlockState(p).is(Blocks.STONE)));
        server.stop();
    }

    /** A block the blast left standing is not in its record: once mined, /undo does not put it back. */
    @Test
    void undoLeavesOutWhatTheBlastLeftStanding() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerPlayer alice = server.join("UndoObsidian", true);
        server.setPermissionLevel(alice, 2);
        ServerLevel level = alice.level();
        List<BlockPos> stone = floor(level, 80);
        // The obsidian takes the floor cell (81, 63, 1), leaving 24 stone.
        BlockPos obsidian = new BlockPos(81, 63, 1);
        level.setBlock(obsidian, Blocks.OBSIDIAN.defaultBlockState(), 3);
        lightPowerTnt(server, alice, new BlockPos(80, 64, 0));
        assertTrue(level.getBlockState(obsidian).is(Blocks.OBSIDIAN));
        // Mining the surviving obsidian leaves air in a cell the record never held, so undo
        // restores only the 24 stone and that cell stays air.
        assertTrue(alice.gameMode.destroyBlock(obsidian));

        server.runCommand(alice, "undo UndoObsidian");
        assertTrue(alice.received().getLast().startsWith("[chat] 24 blocs reposés"), alice.received().getLast());
        assertTrue(level.getBlockState(obsidian).isAir());
        assertTrue(stone.stream().filter(p -> !p.equals(obsidian)).allMatch(p -> level.getBlockState(p).is(Blocks.STONE)));
        server.stop();
    }

    /**
     * ServerExplosionMixin records the game TNT's explosion as it happens, under the player who lit it,
     * and takes graves out of it (a plain head breaks).
     */
    @Test
    void aGameTntExplosionIsRecordedAndUndone() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerPlayer op = server.join("UndoMixin", true);
        server.setPermissionLevel(op, 2);
        ServerLevel level = op.level();
        List<BlockPos> stone = floor(level, 60);
        // A second player killed by explosion damage at (60.5, 64, 2.5) leaves a grave head at
        // (60, 64, 2); a plain player head goes at (60, 64, -2) for contrast.
        ServerPlayer dead = server.join("UndoMixinDead", true);
        dead.getInventory().setItem(0, new ItemStack(Items.DIAMOND));
        dead.snapTo(60.5, 64, 2.5, 0, 0);
        dead.hurtServer(level, level.damageSources().explosion(null), 100);
        BlockPos grave = new BlockPos(60, 64, 2), head = new BlockPos(60, 64, -2);
        assertTrue(level.getBlockState(grave).is(Blocks.PLAYER_HEAD));
        level.setBlock(head, Blocks.PLAYER_HEAD.defaultBlockState(), 3);
        BlockPos tnt = new BlockPos(60, 64, 0);
        level.setBlock(tnt, Blocks.TNT.defaultBlockState(), 3);
        op.getInventory().setItem(0, new ItemStack(Items.FLINT_AND_STEEL));
        op.gameMode.useItemOn(op, level, op.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(tnt), Direction.UP, tnt, false));
        // 80 ticks lets the game's TNT explode.
        for (int i = 0; i < 80; i++) server.tick();
        assertTrue(stone.stream().allMatch(p -> level.getBlockState(p).isAir()));
        assertTrue(level.getBlockState(grave).is(Blocks.PLAYER_HEAD));
        assertTrue(level.getBlockState(head).isAir());
        // 26 items: the 25 floor cells plus the plain head, while the grave survives. The record
        // is kept under the player who lit the TNT, so undo by that name restores 26 blocks, takes
        // 26 items back and puts the head back.
        assertEquals(26, groundItems(level, 60));

        server.runCommand(op, "undo UndoMixin");
        assertEquals("[chat] 26 blocs reposés, 26 objets repris — explosion de UndoMixin en 60 64 0", op.received().getLast());
        assertEquals(0, groundItems(level, 60));
        assertTrue(level.getBlockState(head).is(Blocks.PLAYER_HEAD));
        server.stop();
    }
}
