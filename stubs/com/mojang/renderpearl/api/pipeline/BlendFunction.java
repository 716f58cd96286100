// Plain stand-in for the game (com.mojang.renderpearl.api.pipeline.BlendFunction), not the real thing.
package com.mojang.renderpearl.api.pipeline;

/** How a pipeline blends colours; an inert holder here. */
public enum BlendFunction {
    TRANSLUCENT
}
