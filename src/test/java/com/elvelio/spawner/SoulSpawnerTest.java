/*
 * Exercises the soul spawner and soul items on test servers. Commands give the spawner and
 * villager souls, item uses feed souls into the placed block, server ticks drive spawning, and
 * breaking blocks returns souls as drops or inventory items. Two tests stop and restart the server
 * on the same directory to check that a placed spawner's soul count and a vanilla spawner's mob
 * type survive saving. Positions and counts are chosen so each expected number follows from a cap,
 * a distance or a tick count.
 */
package com.elvelio.spawner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvelio.TestGame;
import com.elvelio.registry.ModBlocks;
import com.elvelio.registry.ModComponents;
import com.elvelio.registry.ModItems;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SoulSpawnerTest {

    @TempDir
    Path dir;

    /**
     * Right-clicks the top face of pos with the main-hand item through the server-side game mode.
     */
    static void useOn(ServerPlayer p, BlockPos pos) {
        p.gameMode.useItemOn(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    static int villagers(ServerLevel level, BlockPos pos) {
        // Counts villagers in the block's box grown by 6 on every side, a 13-block cube around
        // pos.
        return level.getEntitiesOfClass(Villager.class, new AABB(pos).inflate(6)).size();
    }

    @Test
    void soulsGoIntoThePlacedSpawnerWhichSpawnsNearAPlayerAndGivesThemBack() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerPlayer p = server.join("SoulKeeper", true);
        server.setPermissionLevel(p, 2);
        ServerLevel level = p.level();
        BlockPos floor = new BlockPos(0, 63, 0), at = floor.above();
        level.setBlock(floor, Blocks.STONE.defaultBlockState(), 3);
        server.runCommand(p, "givespawner");
        // The item from givespawner is in the main hand, so using it on the stone floor places the
        // spawner on the block above.
        useOn(p, floor);
        assertTrue(level.getBlockState(at).is(ModBlocks.SOUL_SPAWNER));

        server.runCommand(p, "givesoul villager");
        ItemStack souls = p.getMainHandItem();
        assertEquals("minecraft:villager", souls.get(ModComponents.SOUL_TYPE));
        souls.setCount(12);
        // Each use inserts one soul until the spawner is full: 12 uses store 10 and leave 2, so 10
        // is the cap.
        for (int i = 0; i < 12; i++) useOn(p, at);
        SoulSpawnerBlockEntity spawner = (SoulSpawnerBlockEntity) level.getBlockEntity(at);
        assertEquals(10, spawner.getSouls());
        assertEquals(2, souls.getCount());
        // Another mob's soul is refused.
        p.getInventory().setItem(1, Souls.soul("minecraft:item", 1));
        p.getInventory().setSelectedSlot(1);
        useOn(p, at);
        // The count staying at 1 shows the mismatched soul was not consumed.
        assertEquals(1, p.getMainHandItem().getCount());

        // The first soul armed an 800-tick wait; then ten souls make a cycle every 40 ticks, 4 mobs
        // each, only with a player within 16 blocks.
        p.snapTo(0.5, 64, 30.5, 0, 0);
        // At z 30.5 the player is 30 blocks from the spawner, so nothing spawns during these 801
        // ticks.
        for (int i = 0; i < 801; i++) server.tick();
        assertEquals(0, villagers(level, at));
        p.snapTo(0.5, 64, 10.5, 0, 0);
        // At 10 blocks away the next 41 ticks cover one 40-tick cycle, giving exactly 4 villagers
        // in the counted box.
        for (int i = 0; i < 41; i++) server.tick();
        assertEquals(4, villagers(level, at));

        p.gameMode.destroyBlock(at);
        // Breaking the spawner drops its souls as one AME stack within a block of it; orElseThrow
        // fails the test if none dropped.
        ItemStack back = level.getEntitiesOfClass(ItemEntity.class, new AABB(at).inflate(1)).stream()
                .map(ItemEntity::getItem).filter(s -> s.is(ModItems.AME)).findFirst().orElseThrow();
        assertEquals(10, back.getCount());
        assertEquals("minecraft:villager", back.get(ModComponents.SOUL_TYPE));
        server.stop();
    }

    @Test
    void thePlacedSpawnerKeepsItsSoulsAcrossARestart() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerPlayer p = server.join("SoulSaver", true);
        server.setPermissionLevel(p, 2);
        BlockPos floor = new BlockPos(0, 63, 0), at = floor.above();
        p.level().setBlock(floor, Blocks.STONE.defaultBlockState(), 3);
        server.runCommand(p, "givespawner");
        useOn(p, floor);
        server.runCommand(p, "givesoul villager");
        p.getMainHandItem().setCount(3);
        for (int i = 0; i < 3; i++) useOn(p, at);
        // Three souls are stored, then stopping the server saves them.
        server.stop();

        server = TestGame.start(dir);
        p = server.join("SoulSaver", true);
        p.gameMode.destroyBlock(at);
        ItemStack back = p.level().getEntitiesOfClass(ItemEntity.class, new AABB(at).inflate(1)).stream()
                .map(ItemEntity::getItem).filter(s -> s.is(ModItems.AME)).findFirst().orElseThrow();
        // A drop of 3 after the reload shows the stored souls were saved and read back.
        assertEquals(3, back.getCount());
        assertEquals("minecraft:villager", back.get(ModComponents.SOUL_TYPE));
        server.stop();
    }

    @Test
    void theCollecteurBreakingAMonsterSpawnerGivesItsSoulAfterARestartToo() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerPlayer p = server.join("SoulCollector", true);
        ServerLevel level = p.level();
        BlockPos a = new BlockPos(5, 64, 5), b = new BlockPos(7, 64, 5);
        // Both vanilla spawners are set to villager before the restart, so the type must come back
        // from saved data.
        for (BlockPos pos : new BlockPos[]{a, b}) {
            level.setBlock(pos, Blocks.SPAWNER.defaultBlockState(), 3);
            ((SpawnerBlockEntity) level.getBlockEntity(pos)).setEntityId(EntityType.VILLAGER, level.getRandom());
        }
        server.stop();
        server = TestGame.start(dir);
        p = server.join("SoulCollector", true);
        p.gameMode.destroyBlock(a);
        // With an empty hand, breaking spawner a gives no soul, leaving the inventory empty.
        assertTrue(p.getInventory().isEmpty());
        p.getInventory().setItem(0, new ItemStack(ModItems.COLLECTEUR));
        p.gameMode.destroyBlock(b);
        // With COLLECTEUR in slot 0, breaking b puts the villager soul in slot 1, the first empty
        // one.
        ItemStack soul = p.getInventory().getItem(1);
        assertTrue(soul.is(ModItems.AME));
        assertEquals("minecraft:villager", Souls.soulType(soul));
        server.stop();
    }
}
