package com.elvelio.mixin;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Un shift-clic vers l'inventaire du joueur complète d'abord la pile de
 * l'offhand si elle contient déjà le même item.
 */
@Mixin(AbstractContainerMenu.class)
public abstract class OffhandFirstMoveMixin {

	/**
	 * Set at HEAD and read at RETURN of the same call, so the call reports a move even when only
	 * the offhand took items.
	 */
	@Unique
	private boolean elvelio$movedToOffhand;

	@Inject(method = "moveItemStackTo", at = @At("HEAD"))
	private void elvelio$offhandFirst(ItemStack stack, int start, int end, boolean backwards,
			CallbackInfoReturnable<Boolean> cir) {
		// Reset first so a value left over from an earlier call never leaks into this one.
		elvelio$movedToOffhand = false;
		if (stack.isEmpty() || !stack.isStackable()) return;

		AbstractContainerMenu self = (AbstractContainerMenu) (Object) this;
		Inventory inventory = null;
		// Range is clamped to the menu's slots. A range that already contains the offhand keeps
		// the normal flow.
		for (int i = Math.max(0, start); i < end && i < self.slots.size(); i++) {
			Slot slot = self.slots.get(i);
			if (slot.container instanceof Inventory inv) {
				int index = slot.getContainerSlot();
				if (index == Inventory.SLOT_OFFHAND) return; // l'offhand est dans la plage : flux normal
				if (index < Inventory.INVENTORY_SIZE) inventory = inv; // inventaire principal du joueur
			}
		}
		if (inventory == null) return; // la plage ne vise pas l'inventaire du joueur

		// offhand == stack excludes the case where the stack being moved is the offhand itself.
		ItemStack offhand = inventory.getItem(Inventory.SLOT_OFFHAND);
		// On ne complète qu'une pile identique déjà présente.
		if (offhand == stack || offhand.isEmpty()
				|| !ItemStack.isSameItemSameComponents(offhand, stack)) return;
		// Example: with a max of 64, 50 in the offhand and 20 moving, room is 14, so 14 go to the
		// offhand and 6 stay for the normal flow.
		int room = inventory.getMaxStackSize(offhand) - offhand.getCount();
		if (room <= 0) return; // offhand plein : le flux normal gère
		int moved = Math.min(room, stack.getCount());
		offhand.grow(moved);
		stack.shrink(moved);
		inventory.setChanged();
		elvelio$movedToOffhand = true;
	}

	@Inject(method = "moveItemStackTo", at = @At("RETURN"), cancellable = true)
	private void elvelio$reportOffhandMove(ItemStack stack, int start, int end, boolean backwards,
			CallbackInfoReturnable<Boolean> cir) {
		if (elvelio$movedToOffhand) {
			elvelio$movedToOffhand = false;
			cir.setReturnValue(true);
		}
	}
}
