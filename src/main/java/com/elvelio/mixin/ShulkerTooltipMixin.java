/*
 * Shows a ShulkerTooltip of the contents as the tooltip image of any stack that
 * ShulkerLogic.isShulkerBox accepts. The injection runs at the head of getTooltipImage and cancels
 * it, so for those stacks the item's own image is never computed, and other stacks fall through.
 */
package com.elvelio.mixin;

import com.elvelio.shulker.ShulkerLogic;
import com.elvelio.shulker.ShulkerTooltip;

import java.util.Optional;

import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** L'image du tooltip d'une boîte de shulker est le {@link ShulkerTooltip} de son contenu. */
@Mixin(Item.class)
public class ShulkerTooltipMixin {

	@Inject(method = "getTooltipImage", at = @At("HEAD"), cancellable = true)
	private void elvelio$shulkerContents(ItemStack stack, CallbackInfoReturnable<Optional<TooltipComponent>> cir) {
		if (ShulkerLogic.isShulkerBox(stack)) cir.setReturnValue(Optional.of(ShulkerTooltip.of(stack)));
	}
}
