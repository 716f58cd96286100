// Plain stand-in for the game (com.mojang.renderpearl.api.pipeline.ColorTargetState), not the real thing.
package com.mojang.renderpearl.api.pipeline;

/** The colour target of a pipeline; an inert holder here. */
public record ColorTargetState(BlendFunction blendFunction) {
}
