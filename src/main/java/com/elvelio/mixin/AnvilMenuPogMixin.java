package com.elvelio.mixin;

import com.elvelio.enchant.AutoPickupLogic;
import com.elvelio.enchant.EnchantFilter;
import com.elvelio.enchant.ThreeByThreeLogic;
import com.elvelio.pog.Pog;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Résultat d'enclume filtré ; vidé s'il est identique à l'entrée. */
@Mixin(AnvilMenu.class)
public abstract class AnvilMenuPogMixin {

	/**
	 * Runs after vanilla has filled slot 2, so the filters see the final result. Slot 0 is the
	 * left input.
	 */
	@Inject(method = "createResult", at = @At("TAIL"))
	private void elvelio$filterResult(CallbackInfo ci) {
		AbstractContainerMenu self = (AbstractContainerMenu) (Object) this;
		ItemStack result = self.getSlot(2).getItem();
		if (result.isEmpty()) return;
		ItemStack input = self.getSlot(0).getItem();

		// Les enchants 3x3 / AutoPickup que l'objet obtenu ne peut pas porter sont retirés.
		stripIncompatibleCustom(result);

		// Pog items are brought back to their rules by Pog.enforce. Every other item goes through
		// EnchantFilter.strip instead.
		if (Pog.isPog(result)) Pog.enforce(result);
		else EnchantFilter.strip(result);

		// Un résultat restreint identique à l'entrée est vidé.
		boolean restricted = Pog.isPog(result) || EnchantFilter.allowedFor(result) != null;
		// Only a restricted result is cleared, and only when it is the same item with the same
		// enchantments and damage as the input, so the anvil would change nothing.
		if (restricted && !input.isEmpty()
				&& ItemStack.isSameItem(input, result)
				&& enchantsEqual(input, result)
				&& input.getDamageValue() == result.getDamageValue()) {
			self.getSlot(2).set(ItemStack.EMPTY);
		}
	}

	/** Retire les enchants 3x3 / AutoPickup que l'objet ne peut pas porter.
	 *  @return true si un enchant a été retiré. */
	private static boolean stripIncompatibleCustom(ItemStack result) {
		ItemEnchantments ench = result.get(DataComponents.ENCHANTMENTS);
		if (ench == null || ench.isEmpty()) return false;
		boolean changed = false;
		// Starts from an empty set and copies each kept enchantment with its level. The component
		// is replaced only if something was dropped.
		ItemEnchantments.Mutable kept = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
		for (Holder<Enchantment> h : ench.keySet()) {
			boolean custom = h.is(ThreeByThreeLogic.THREE_BY_THREE) || h.is(AutoPickupLogic.AUTO_PICKUP);
			if (custom && !h.value().canEnchant(result)) {
				changed = true; // incompatible avec l'objet : retiré
			} else {
				kept.set(h, ench.getLevel(h));
			}
		}
		if (changed) result.set(DataComponents.ENCHANTMENTS, kept.toImmutable());
		return changed;
	}

	/**
	 * A missing enchantments component counts as empty, so an item without one equals an item with
	 * no enchantments.
	 */
	private static boolean enchantsEqual(ItemStack a, ItemStack b) {
		return a.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY)
				.equals(b.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY));
	}
}
