// Plain stand-in for the game (net.minecraft.client.renderer.rendertype.RenderTypes), not the real thing.
package net.minecraft.client.renderer.rendertype;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.renderer.RenderPipelines;

/** The game's render types. */
public class RenderTypes {
    private static final RenderType LINES = RenderType.create("lines",
            RenderSetup.builder(RenderPipeline.builder(RenderPipelines.LINES_SNIPPET).build())
                    .setLayeringTransform(LayeringTransform.VIEW_OFFSET_Z_LAYERING).createRenderSetup());

    public static RenderType lines() {
        return LINES;
    }
}
