/*
 * A ping payload from the server carries a block position, and show is queued on the client with a
 * 10 second lifetime and white color, storing the target, the current level and an expiry time in
 * shared static fields. Each frame, render outlines that block at 1.5 times the normal line width,
 * using a lazily built line render type whose pipeline has no depth-stencil state. The highlight
 * clears itself when the level changes or the time passes, and the use-block hook clears it when
 * the player uses the target or the other half of its double chest.
 */
package com.elvelio.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.elvelio.client.mixin.LinesSnippetAccessor;
import com.elvelio.client.mixin.RenderTypeCreateAccessor;
import com.elvelio.commands.SearchCommand;

import java.util.Optional;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.rendertype.LayeringTransform;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side highlight of the block pinged by /search: its outline is drawn
 * through other geometry until the time runs out, the level changes, or the
 * player uses the block.
 */
public final class SearchHighlight {
    /**
     * Ten seconds, measured against System.currentTimeMillis.
     */
    private static final long DURATION_MS = 10_000L;
    private static final int COLOR = 0xFFFFFFFF;

    /**
     * Built on first use by seeThroughLines and reused after that.
     */
    @Nullable
    private static RenderType seeThroughLines;

    @Nullable
    private static BlockPos target;
    @Nullable
    private static ClientLevel targetLevel;
    private static long until;
    private static int color = COLOR;

    private SearchHighlight() {
    }

    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(
                SearchCommand.Ping.TYPE,
                (payload, context) -> context.client().execute(() -> show(payload.pos(), DURATION_MS, COLOR))
        );

        // Always returns PASS, so clearing the highlight never blocks or replaces the normal block
        // use.
        UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
            // The callback can run on the logical server too in singleplayer; only the client-side
            // call should clear the highlight.
            if (target != null
                    && level.isClientSide()
                    && isTarget(level.getBlockState(hit.getBlockPos()), hit.getBlockPos())) {
                target = null;
            }
            return InteractionResult.PASS;
        });

        LevelRenderEvents.COLLECT_SUBMITS.register(SearchHighlight::render);
    }

    /** Highlights {@code pos} in the current level for {@code durationMs} with the given color. */
    public static void show(BlockPos pos, long durationMs, int argb) {
        target = pos;
        // The level is captured so that render can spot a world or dimension switch by reference
        // inequality.
        targetLevel = Minecraft.getInstance().level;
        // For example, a show at time T with the default duration expires once the clock passes T
        // + 10000.
        until = System.currentTimeMillis() + durationMs;
        color = argb;
    }

    /**
     * Checks an exact position match first, then lets a double chest's connected half count as the
     * target.
     */
    private static boolean isTarget(BlockState state, BlockPos pos) {
        if (pos.equals(target)) {
            return true;
        }

        // Either half of a double chest counts as the target.
        return state.getBlock() instanceof ChestBlock
                && state.getValue(ChestBlock.TYPE)
                        != ChestType.SINGLE
                && ChestBlock.getConnectedBlockPos(pos, state).equals(target);
    }

    public static RenderType seeThroughLines() {
        if (seeThroughLines == null) {
            // The pipeline reuses the vanilla lines snippet with translucent blending and sets no
            // depth-stencil state, which is what lets the outline draw over geometry in front of
            // it.
            var pipeline = RenderPipeline
                    .builder(LinesSnippetAccessor.elvelio$linesSnippet())
                    .withLocation(Identifier.fromNamespaceAndPath(
                            "elvelio", "pipeline/lines_see_through"
                    ))
                    .withColorTargetState(new ColorTargetState(
                            BlendFunction.TRANSLUCENT
                    ))
                    .withDepthStencilState(Optional.empty())
                    .build();

            // View-offset Z layering nudges these lines toward the camera, like other outline
            // layers.
            seeThroughLines = RenderTypeCreateAccessor.elvelio$create(
                    "elvelio_lines_see_through",
                    RenderSetup.builder(pipeline)
                            .setLayeringTransform(LayeringTransform.VIEW_OFFSET_Z_LAYERING)
                    .createRenderSetup()
            );
        }

        return seeThroughLines;
    }

    private static void render(LevelRenderContext context) {
        if (target == null) {
            return;
        }

        var level = Minecraft.getInstance().level;
        // Clearing target here makes later frames stop at the null check above until show is
        // called again.
        if (level == null || level != targetLevel || System.currentTimeMillis() > until) {
            target = null;
            return;
        }

        var state = level.getBlockState(target);
        VoxelShape shape = state.getShape(level, target);
        // An empty-shaped target, such as a block broken since the ping, is still marked with a
        // full-cube outline.
        if (shape.isEmpty()) {
            shape = Shapes.block();
        }

        var cameraPos = context.levelState().cameraRenderState.pos;
        PoseStack poseStack = context.poseStack();
        float lineWidth = context.gameRenderer().gameRenderState().windowRenderState.appropriateLineWidth;

        poseStack.pushPose();
        // The shape is block-local, so the block corner is translated relative to the camera
        // position.
        poseStack.translate(target.getX() - cameraPos.x, target.getY() - cameraPos.y, target.getZ() - cameraPos.z);
        // The line width is 1.5 times the window's normal width, so this outline reads thicker
        // than the preview outlines.
        context.submitNodeCollector().submitShapeOutline(
                poseStack,
                shape,
                seeThroughLines(),
                color,
                lineWidth * 1.5f,
                false
        );
        poseStack.popPose();
    }
}
