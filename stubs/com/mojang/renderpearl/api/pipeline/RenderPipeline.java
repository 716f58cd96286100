// Plain stand-in for the game (com.mojang.renderpearl.api.pipeline.RenderPipeline), not the real thing.
package com.mojang.renderpearl.api.pipeline;

import java.util.Optional;

import net.minecraft.resources.Identifier;

/** A named set of render states; inert here: nothing is drawn, so the states are not kept. */
public class RenderPipeline {
    private RenderPipeline() {
    }

    public static Builder builder(Snippet... snippets) {
        return new Builder();
    }

    /** A partial pipeline that builders start from. */
    public record Snippet() {
    }

    public static class Builder {
        public Builder withLocation(Identifier location) {
            return this;
        }

        public Builder withColorTargetState(ColorTargetState colorTargetState) {
            return this;
        }

        public Builder withDepthStencilState(Optional<DepthStencilState> depthStencilState) {
            return this;
        }

        public Snippet buildSnippet() {
            return new Snippet();
        }

        public RenderPipeline build() {
            return new RenderPipeline();
        }
    }
}
