package com.elvelio.client.place;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The logic ContinuousPlaceMixin and UseItemOnMixin call (mixins are not applied here). */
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
        level.setBlock(new BlockPos(1, 64, 0), Blocks.STONE.defaultBlockState(), 3);
    }

    @AfterEach
    void stop() {
        InputConstants.setMouseDown(RIGHT, false);
        client.tick();
        server.stop();
    }

    private void lookAt(Vec3 target) {
        Vec3 eye = cal.getEyePosition();
        Vec3 d = target.subtract(eye);
        float yaw = (float) Math.toDegrees(Math.atan2(-d.x, d.z));
        float pitch = (float) Math.toDegrees(Math.atan2(-d.y, Math.hypot(d.x, d.z)));
        cal.snapTo(cal.getX(), cal.getY(), cal.getZ(), yaw, pitch);
        client.tick();
    }

    @Test
    void aHeldUseKeyLocksALineThatGrowsAlongThePlacedFace() {
        cal.snapTo(0.5, 65, 2.5, 0, 0);
        InputConstants.setMouseDown(RIGHT, true);
        client.tick();
        // A quick click places normally: no line.
        ContinuousPlaceState.onPlaced(new BlockPos(1, 64, 0), Direction.EAST, 0.3);
        assertFalse(ContinuousPlaceState.locked());
        for (int i = 0; i < 9; i++) client.tick();
        ContinuousPlaceState.onPlaced(new BlockPos(1, 64, 0), Direction.EAST, 0.3);
        assertTrue(ContinuousPlaceState.locked());

        lookAt(new Vec3(3.5, 64.5, 0.5));
        BlockHitResult hit = ContinuousPlaceState.planeHit(client);
        assertEquals(new BlockPos(1, 64, 0), hit.getBlockPos());
        assertEquals(Direction.EAST, hit.getDirection());
        assertEquals(64.3, hit.getLocation().y, 1e-9);
        assertEquals(hit, ContinuousPlaceState.armedHit());

        // Looking away, or with the next cell taken, nothing is armed.
        lookAt(new Vec3(-3.5, 64.5, 0.5));
        assertNull(ContinuousPlaceState.planeHit(client));
        lookAt(new Vec3(3.5, 64.5, 0.5));
        level.setBlock(new BlockPos(2, 64, 0), Blocks.STONE.defaultBlockState(), 3);
        assertNull(ContinuousPlaceState.planeHit(client));
        // The placed block grows the line; the next cell is one further.
        ContinuousPlaceState.onPlaced(new BlockPos(2, 64, 0), Direction.EAST, 0.9);
        assertEquals(new BlockPos(2, 64, 0), ContinuousPlaceState.planeHit(client).getBlockPos());

        // Releasing the key ends the line.
        InputConstants.setMouseDown(RIGHT, false);
        client.tick();
        assertFalse(ContinuousPlaceState.locked());
        assertNull(ContinuousPlaceState.planeHit(client));
    }
}
