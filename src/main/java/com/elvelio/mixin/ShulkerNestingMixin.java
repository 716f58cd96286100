/*
 * Widens what a shulker box slot accepts: after vanilla's mayPlace check, a stack it rejects is
 * still allowed when ShulkerLogic.canNest accepts it, and stacks vanilla accepts are never turned
 * down here.
 */
package com.elvelio.mixin;

import com.elvelio.shulker.ShulkerLogic;

import net.minecraft.world.inventory.ShulkerBoxSlot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Autorise dans une boîte de shulker les objets acceptés par ShulkerLogic.canNest. */
@Mixin(ShulkerBoxSlot.class)
public class ShulkerNestingMixin {

	@Inject(method = "mayPlace", at = @At("RETURN"), cancellable = true)
	private void elvelio$allowEmptyBoxes(ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
		if (!cir.getReturnValue() && ShulkerLogic.canNest(stack)) cir.setReturnValue(true);
	}
}
