package com.elvelio.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elvelio.TestGame;
import com.elvelio.registry.ModBlocks;
import com.mojang.blaze3d.vertex.PoseStack;

import java.nio.file.Path;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SearchHighlightTest {

    @TempDir
    Path dir;

    /** One level frame of the client: the render event with this frame's state; the shapes it submitted. */
    private static int frame(Minecraft client) {
        Minecraft.forPlayer(client.serverPlayer());
        LevelRenderState state = new LevelRenderState();
        PoseStack pose = new PoseStack();
        SubmitNodeCollector submits = new SubmitNodeCollector();
        GameRenderer renderer = new GameRenderer();
        LevelRenderEvents.COLLECT_SUBMITS.invoker().collectSubmits(new LevelRenderContext() {
            public LevelRenderState levelState() { return state; }
            public PoseStack poseStack() { return pose; }
            public SubmitNodeCollector submitNodeCollector() { return submits; }
            public GameRenderer gameRenderer() { return renderer; }
        });
        return submits.submitted();
    }

    @Test
    void theSearchPingOutlinesTheContainerOnTheClient() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerLevel level = server.overworld();
        ServerPlayer ann = server.join("Ann", true);
        BlockPos sorter = new BlockPos(6, 0, 0);
        level.setBlock(sorter, ModBlocks.SORTER.defaultBlockState(), 3);
        ((Container) level.getBlockEntity(sorter)).setItem(0, new ItemStack(ModBlocks.ELEVATOR, 2));
        Minecraft client = Minecraft.forPlayer(ann);
        assertEquals(0, frame(client));

        // The outline's render type comes through LinesSnippetAccessor, applied to the game's class.
        server.runCommand(ann, "chercherid elvelio:elevator");
        assertEquals(1, frame(client));
        server.stop();
    }
}
