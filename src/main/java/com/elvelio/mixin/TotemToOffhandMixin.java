package com.elvelio.mixin;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Shift-clicking a Totem of Undying out of the main inventory or hotbar moves it to the offhand,
 * unless the offhand is already taken.
 */
@Mixin(InventoryMenu.class)
public abstract class TotemToOffhandMixin {

    /**
     * Runs before vanilla's quick move. Returning without setting a value leaves the click to
     * vanilla unchanged.
     */
    @Inject(method = "quickMoveStack", at = @At("HEAD"), cancellable = true)
    private void elvelio$totemToOffhand(Player player, int index, CallbackInfoReturnable<ItemStack> cir) {
        // only the player's stored inventory: main(9-35) + hotbar(36-44); 0-8 is crafting and armor
        if (index < 9 || index >= 45) {
            return;
        }
        // The double cast is needed because the mixin class is not declared as a subtype of the
        // menu.
        AbstractContainerMenu self = (AbstractContainerMenu) (Object) this;
        Slot from = self.slots.get(index);
        ItemStack stack = from.getItem();
        if (!stack.is(Items.TOTEM_OF_UNDYING)) {
            return; // falls through to vanilla handling
        }

        Slot offhand = self.slots.get(InventoryMenu.SHIELD_SLOT); // 45
        if (offhand.hasItem() || !offhand.mayPlace(stack)) {
            return; // offhand taken or not accepting the totem - fall back to vanilla
        }

        offhand.setByPlayer(from.remove(stack.getCount()));
        from.setChanged();
        // Setting a return value cancels vanilla, and EMPTY reports that nothing is left to move.
        cir.setReturnValue(ItemStack.EMPTY);
    }
}
