// Plain stand-in for the game (net.minecraft.client.renderer.rendertype.RenderSetup), not the real thing.
package net.minecraft.client.renderer.rendertype;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

/** A pipeline with its layering; an inert holder here. */
public record RenderSetup(RenderPipeline pipeline, LayeringTransform layeringTransform) {
    public static Builder builder(RenderPipeline pipeline) {
        return new Builder(pipeline);
    }

    public static class Builder {
        private final RenderPipeline pipeline;
        private LayeringTransform layeringTransform = LayeringTransform.NO_LAYERING;

        private Builder(RenderPipeline pipeline) {
            this.pipeline = pipeline;
        }

        public Builder setLayeringTransform(LayeringTransform layeringTransform) {
            this.layeringTransform = layeringTransform;
            return this;
        }

        public RenderSetup createRenderSetup() {
            return new RenderSetup(pipeline, layeringTransform);
        }
    }
}
