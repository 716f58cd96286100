// Plain stand-in for the game (com.mojang.renderpearl.api.pipeline.RenderPipeline), not the real thing.
package com.mojang.renderpearl.api.pipeline;

import java.util.Optional;

import net.minecraft.resources.Identifier;

/** A named set of render states; an inert holder here. */
public class RenderPipeline {
    private final Identifier location;
    private final ColorTargetState colorTargetState;
    private final Optional<DepthStencilState> depthStencilState;

    private RenderPipeline(Identifier location, ColorTargetState colorTargetState,
                           Optional<DepthStencilState> depthStencilState) {
        this.location = location;
        this.colorTargetState = colorTargetState;
        this.depthStencilState = depthStencilState;
    }

    public static Builder builder(Snippet... snippets) {
        Builder builder = new Builder();
        for (Snippet snippet : snippets) {
            snippet.location().ifPresent(l -> builder.location = l);
            snippet.colorTargetState().ifPresent(c -> builder.colorTargetState = c);
            if (snippet.depthStencilState().isPresent()) {
                builder.depthStencilState = snippet.depthStencilState();
            }
        }
        return builder;
    }

    /** A partial pipeline that builders start from. */
    public record Snippet(Optional<Identifier> location, Optional<ColorTargetState> colorTargetState,
                          Optional<DepthStencilState> depthStencilState) {
    }

    public static class Builder {
        private Identifier location;
        private ColorTargetState colorTargetState;
        private Optional<DepthStencilState> depthStencilState = Optional.empty();

        public Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        public Builder withColorTargetState(ColorTargetState colorTargetState) {
            this.colorTargetState = colorTargetState;
            return this;
        }

        public Builder withDepthStencilState(Optional<DepthStencilState> depthStencilState) {
            this.depthStencilState = depthStencilState;
            return this;
        }

        public Snippet buildSnippet() {
            return new Snippet(Optional.ofNullable(location), Optional.ofNullable(colorTargetState), depthStencilState);
        }

        public RenderPipeline build() {
            return new RenderPipeline(location, colorTargetState, depthStencilState);
        }
    }
}
