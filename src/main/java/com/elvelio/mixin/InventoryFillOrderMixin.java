/*
 * Replaces the player inventory's search for a slot that can take more of a stack, trying the
 * offhand before the non-equipment slots. The injection cancels at the head, so vanilla's own
 * search never runs.
 */
package com.elvelio.mixin;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Ordre de remplissage : l'offhand (index 40) d'abord, puis l'inventaire. */
@Mixin(Inventory.class)
public abstract class InventoryFillOrderMixin {

	@Shadow
	private boolean hasRemainingSpaceForItem(ItemStack currentItem, ItemStack itemStack) {
		throw new AssertionError();
	}

	@Inject(method = "getSlotWithRemainingSpace", at = @At("HEAD"), cancellable = true)
	private void elvelio$bedrockFillOrder(ItemStack stack, CallbackInfoReturnable<Integer> cir) {
		Inventory inventory = (Inventory) (Object) this;
		if (hasRemainingSpaceForItem(inventory.getItem(Inventory.SLOT_OFFHAND), stack)) {
			cir.setReturnValue(Inventory.SLOT_OFFHAND);
			return;
		}
		// Slots are scanned from 0 upward, so the first compatible slot with room wins; -1 signals
		// that no slot has room.
		NonNullList<ItemStack> items = inventory.getNonEquipmentItems();
		for (int slot = 0; slot < items.size(); slot++) {
			if (hasRemainingSpaceForItem(items.get(slot), stack)) {
				cir.setReturnValue(slot);
				return;
			}
		}
		cir.setReturnValue(-1);
	}
}
