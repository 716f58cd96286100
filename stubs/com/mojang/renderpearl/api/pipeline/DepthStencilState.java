// Plain stand-in for the game (com.mojang.renderpearl.api.pipeline.DepthStencilState), not the real thing.
package com.mojang.renderpearl.api.pipeline;

/** The depth test of a pipeline; an inert holder here. */
public record DepthStencilState(boolean depthTest) {
}
