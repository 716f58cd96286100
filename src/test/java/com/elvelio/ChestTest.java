package com.elvelio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChestTest {

    @TempDir
    Path dir;

    /** The player clicks the top of the floor block under pos with what it holds. */
    static void useOnFloor(ServerPlayer player, BlockPos pos) {
        BlockPos floor = pos.below();
        player.gameMode.useItemOn(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(floor).add(0, 0.5, 0), Direction.UP, floor, false));
    }

    /** ChestAutoPairMixin: a chest placed while sneaking still joins the single chest beside it that faces the same way. */
    @Test
    void aChestPlacedBesideASingleChestPairsWithItEvenSneaking() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerPlayer cid = server.join("ChestCid", true);
        for (int x = -1; x <= 3; x++) cid.level().setBlock(new BlockPos(x, 63, 0), Blocks.STONE.defaultBlockState(), 3);
        cid.snapTo(1.5, 64, -2.5, 0, 0); // looking south: the chests face north
        cid.getInventory().setItem(0, new ItemStack(Items.CHEST, 3));
        cid.setShiftKeyDown(true);
        BlockPos first = new BlockPos(0, 64, 0);
        BlockPos second = new BlockPos(1, 64, 0);
        useOnFloor(cid, first);
        useOnFloor(cid, second);
        assertEquals(ChestType.LEFT, cid.level().getBlockState(first).getValue(ChestBlock.TYPE));
        assertEquals(ChestType.RIGHT, cid.level().getBlockState(second).getValue(ChestBlock.TYPE));
        assertEquals(Direction.NORTH, cid.level().getBlockState(second).getValue(ChestBlock.FACING));
        // Beside a chest that is already double, the third one stays single.
        BlockPos third = new BlockPos(2, 64, 0);
        useOnFloor(cid, third);
        assertEquals(ChestType.SINGLE, cid.level().getBlockState(third).getValue(ChestBlock.TYPE));
        assertTrue(cid.getMainHandItem().isEmpty());

        cid.setShiftKeyDown(false);
        useOnFloor(cid, first.above()); // a click on the double chest opens both halves
        assertSame(MenuType.GENERIC_9x6, cid.containerMenu.getType());
        assertInstanceOf(ContainerScreen.class, Minecraft.forPlayer(cid).screen());
        server.stop();
    }
}
