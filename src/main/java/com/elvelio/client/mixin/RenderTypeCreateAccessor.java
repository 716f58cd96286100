/*
 * Lets other code call RenderType's static create method with a name and RenderSetup through a
 * Mixin invoker, whose throwing body is replaced when applied.
 */
package com.elvelio.client.mixin;

import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(RenderType.class)
public interface RenderTypeCreateAccessor {
	@Invoker("create")
	static RenderType elvelio$create(String name, RenderSetup setup) {
		throw new AssertionError();
	}
}
