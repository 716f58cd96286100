package com.elvelio.client.place;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvelio.TestGame;
import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Continuous placing with the use key held: UseItemOnMixin and ContinuousPlaceMixin, applied. */
class ContinuousPlaceStateTest {
    static final int RIGHT = 3;

    @TempDir
    Path dir;
    MinecraftServer server;
    ServerPlayer cal;
    ServerLevel level;
    Minecraft client;

    @BeforeEach
    void start() throws Exception {
        server = TestGame.start(dir);
        cal = server.join("CalPlacer", true);
        level = cal.level();
        client = Minecraft.forPlayer(cal);
        level.setBlock(new BlockPos(0, 64, 0), Blocks.STONE.defaultBlockState(), 3);
        cal.snapTo(2.5, 64, 3.5, 0, 0);
        cal.getInventory().setSelectedItem(new ItemStack(Items.STONE, 64));
    }

    @AfterEach
    void stop() {
        InputConstants.setMouseDown(RIGHT, false);
        client.tick();
        server.stop();
    }

    private void lookAt(double x, double y, double z) {
        Vec3 d = new Vec3(x, y, z).subtract(cal.getEyePosition());
        float yaw = (float) Math.toDegrees(Math.atan2(-d.x, d.z));
        float pitch = (float) Math.toDegrees(Math.atan2(-d.y, Math.hypot(d.x, d.z)));
        cal.snapTo(cal.getX(), cal.getY(), cal.getZ(), yaw, pitch);
    }

    private void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tick();
            client.tick();
        }
    }

    /** The stone placed near the first block, which stands at (0, 64, 0). */
    private int placed() {
        int n = 0;
        for (int x = -1; x <= 8; x++)
            for (int y = 63; y <= 66; y++)
                for (int z = -1; z <= 2; z++)
                    if (level.getBlockState(new BlockPos(x, y, z)).is(Blocks.STONE)) n++;
        return n - 1;
    }

    @Test
    void aHeldUseKeyLocksALineThatGrowsOneBlockPerTick() {
        // The press places on the first block's east face: that block locks no line, so looking
        // along the line places nothing more.
        lookAt(0.98, 64.3, 0.5);
        InputConstants.setMouseDown(RIGHT, true);
        tick(1);
        assertTrue(level.getBlockState(new BlockPos(1, 64, 0)).is(Blocks.STONE));
        lookAt(5.5, 64.5, 0.5);
        tick(11);
        assertEquals(1, placed());

        // Held long enough, the next use (every 4 ticks) on the newest block's east face locks the line.
        lookAt(1.98, 64.3, 0.5);
        tick(1);
        assertEquals(2, placed());
        // Looking along it: one block per tick, as far as the view reaches past the next cell.
        lookAt(5.5, 64.5, 0.5);
        for (int x = 3; x <= 5; x++) {
            tick(1);
            assertEquals(x, placed());
            assertTrue(level.getBlockState(new BlockPos(x, 64, 0)).is(Blocks.STONE));
        }
        tick(8);
        assertEquals(5, placed());
    }
}
