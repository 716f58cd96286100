package com.elvelio.util;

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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Placing against the block underfoot (ReachAroundMixin, applied), whose support and half Footing finds. */
class FootingTest {
    static final Block SLAB = new SlabBlock(BlockBehaviour.Properties.of());

    @TempDir
    Path dir;
    MinecraftServer server;
    ServerPlayer fay;
    ServerLevel level;
    Minecraft client;

    @BeforeEach
    void start() throws Exception {
        server = TestGame.start(dir);
        fay = server.join("FayFooting", true);
        level = fay.level();
        client = Minecraft.forPlayer(fay);
        fay.getInventory().setSelectedItem(new ItemStack(Items.STONE, 64));
    }

    @AfterEach
    void stop() {
        InputConstants.setMouseDown(3, false);
        server.stop();
    }

    /** The crosshair after a client tick, standing there and looking south, 60° down. */
    private HitResult aim(double x, double y, double z, boolean onGround) {
        fay.snapTo(x, y, z, 0, 60);
        fay.setOnGround(onGround);
        client.tick();
        return client.hitResult;
    }

    private static void assertHit(HitResult hit, BlockPos support, double y) {
        assertEquals(new Vec3(support.getX() + 0.5, y, support.getZ() + 1.0), hit.getLocation());
        assertEquals(support, ((BlockHitResult) hit).getBlockPos());
        assertEquals(Direction.SOUTH, ((BlockHitResult) hit).getDirection());
    }

    @Test
    void lookingDownPastTheEdgeWithABlockPlacesItAgainstTheBlockUnderfoot() {
        level.setBlock(new BlockPos(0, 64, 0), Blocks.STONE.defaultBlockState(), 3);
        fay.setOnGround(true);
        // Facing east, 20° down: the crosshair misses and stays a miss, nothing is placed.
        fay.snapTo(0.5, 65, 0.5, -90, 20);
        InputConstants.setMouseDown(3, true);
        client.tick();
        assertEquals(HitResult.Type.MISS, client.hitResult.getType());
        assertTrue(level.getBlockState(new BlockPos(1, 64, 0)).isAir());
        InputConstants.setMouseDown(3, false);
        client.tick();

        // 40° down, east then north: each use places beside the block underfoot.
        fay.snapTo(0.5, 65, 0.5, -90, 40);
        InputConstants.setMouseDown(3, true);
        client.tick();
        assertTrue(level.getBlockState(new BlockPos(1, 64, 0)).is(Blocks.STONE));
        fay.snapTo(0.5, 65, 0.5, 180, 40);
        for (int i = 0; i < 4; i++) client.tick();
        assertTrue(level.getBlockState(new BlockPos(0, 64, -1)).is(Blocks.STONE));
        assertEquals(62, fay.getMainHandItem().getCount());
    }

    @Test
    void theSupportIsFoundToTheHalfBlock() {
        level.setBlock(new BlockPos(0, 64, 0), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(new BlockPos(3, 64, 0), SLAB.defaultBlockState(), 3);
        level.setBlock(new BlockPos(6, 64, 0), Blocks.SHORT_GRASS.defaultBlockState(), 3);

        // On a full block the aim is just under its top; on a bottom slab, in its lower half.
        assertHit(aim(0.5, 65.02, 0.5, true), new BlockPos(0, 64, 0), 64.95);
        assertHit(aim(3.5, 64.5, 0.5, true), new BlockPos(3, 64, 0), 64.25);
        // In the air: the block below the feet.
        assertHit(aim(0.5, 65.4, 0.5, false), new BlockPos(0, 64, 0), 64.95);
        // A block without collision carries nobody.
        assertEquals(HitResult.Type.MISS, aim(6.5, 65, 0.5, true).getType());
    }
}
