/*
 * Exposes the LINES_SNIPPET render pipeline snippet of RenderPipelines through a static Mixin
 * accessor, whose throwing body Mixin replaces when applied.
 */
package com.elvelio.client.mixin;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.renderer.RenderPipelines;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(RenderPipelines.class)
public interface LinesSnippetAccessor {
	@Accessor("LINES_SNIPPET")
	static RenderPipeline.Snippet elvelio$linesSnippet() {
		throw new AssertionError();
	}
}
