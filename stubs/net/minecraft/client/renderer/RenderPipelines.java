// Plain stand-in for the game (net.minecraft.client.renderer.RenderPipelines), not the real thing.
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.resources.Identifier;

/** The game's pipelines, as inert holders. */
public class RenderPipelines {
    public static final RenderPipeline.Snippet LINES_SNIPPET = RenderPipeline.builder()
            .withLocation(Identifier.withDefaultNamespace("pipeline/lines"))
            .withDepthStencilState(java.util.Optional.of(new DepthStencilState(true)))
            .buildSnippet();
    public static final RenderPipeline GUI_TEXTURED = RenderPipeline.builder()
            .withLocation(Identifier.withDefaultNamespace("pipeline/gui_textured"))
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
            .build();
}
