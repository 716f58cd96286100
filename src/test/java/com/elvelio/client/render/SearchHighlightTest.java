/*
 * Checks the search ping's outline in a client level frame. A chest holding the searched item gets
 * one outline after the search command. The outline stays across frames and across uses of other
 * blocks, and goes away once that chest is used. drawLevel returns the number of outlines drawn, 0
 * before any search.
 */
package com.elvelio.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elvelio.TestGame;
import com.elvelio.registry.ModBlocks;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SearchHighlightTest {

    @TempDir
    Path dir;

    @Test
    void theSearchPingOutlinesTheContainerUntilItIsUsed() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerLevel level = server.overworld();
        ServerPlayer ann = server.join("Ann", true);
        BlockPos chest = new BlockPos(6, 0, 0);
        level.setBlock(chest, new ChestBlock(BlockBehaviour.Properties.of()).defaultBlockState(), 3);
        ((Container) level.getBlockEntity(chest)).setItem(0, new ItemStack(ModBlocks.ELEVATOR, 2));
        Minecraft client = Minecraft.forPlayer(ann);
        assertEquals(0, client.drawLevel());

        // The outline's render type comes through LinesSnippetAccessor and RenderTypeCreateAccessor.
        server.runCommand(ann, "chercherid elvelio:elevator");
        assertEquals(1, client.drawLevel());
        // A second frame draws the outline again: drawing one frame does not use it up.
        assertEquals(1, client.drawLevel());
        // Using another block keeps it; using the found one ends it.
        client.gameMode.useItemOn(client.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(chest.above()), Direction.UP, chest.above(), false));
        // The use hit the block above the chest, so the outline is still there.
        assertEquals(1, client.drawLevel());
        client.gameMode.useItemOn(client.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(chest), Direction.UP, chest, false));
        // Using the chest itself ends the highlight.
        assertEquals(0, client.drawLevel());
        server.stop();
    }
}
