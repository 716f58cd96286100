package com.elvelio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.elvelio.TestGame;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.SlabType;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The support ReachAroundMixin places against (and the builder's slab half reads). */
class FootingTest {
    static final Block SLAB = new SlabBlock(BlockBehaviour.Properties.of());

    @TempDir
    Path dir;
    MinecraftServer server;
    ServerPlayer fay;
    ServerLevel level;

    @BeforeEach
    void start() throws Exception {
        server = TestGame.start(dir);
        fay = server.join("FayFooting", true);
        level = fay.level();
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    private Footing at(double x, double y, double z, boolean onGround) {
        fay.snapTo(x, y, z, 0, 60);
        fay.setOnGround(onGround);
        return Footing.of(fay);
    }

    @Test
    void theSupportIsFoundToTheHalfBlock() {
        level.setBlock(new BlockPos(0, 64, 0), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(new BlockPos(3, 64, 0), SLAB.defaultBlockState(), 3);
        level.setBlock(new BlockPos(6, 64, 0), Blocks.SHORT_GRASS.defaultBlockState(), 3);

        Footing full = at(0.5, 65.02, 0.5, true);
        assertEquals(new Footing(new BlockPos(0, 64, 0), SlabType.TOP), full);
        assertEquals(0.95, full.clickHeight());
        Footing slab = at(3.5, 64.5, 0.5, true);
        assertEquals(new Footing(new BlockPos(3, 64, 0), SlabType.BOTTOM), slab);
        assertEquals(0.25, slab.clickHeight());
        // In the air: the block below the feet, with no half.
        assertEquals(new Footing(new BlockPos(0, 64, 0), null), at(0.5, 65.4, 0.5, false));
        // A block without collision carries nobody.
        assertNull(at(6.5, 65, 0.5, true));
    }
}
