/*
 * Hooks the start of AnvilMenu.createResult so that, on the client's open anvil screen, a fusion
 * recipe from FusionRecipes fills the output instead of the vanilla result. Slots 0 and 1 hold the
 * main item and the ingredient, and slot 2 is the output. The shadowed itemName is passed into the
 * recipe lookup.
 */
package com.elvelio.client.mixin;

import com.elvelio.fusion.FusionRecipes;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AnvilScreen;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AnvilMenu.class)
public abstract class AnvilMenuMixin {
    /**
     * Shadow of the menu's pending item name, passed to FusionRecipes.result together with the two
     * inputs.
     */
    @Shadow private String itemName;

    /** Client-side preview of the fusion result. */
    @Inject(method = "createResult", at = @At("HEAD"), cancellable = true)
    private void elvelio$fusionPreview(CallbackInfo ci) {
        // Only runs for the menu of the AnvilScreen shown, the client's own copy. Otherwise the
        // vanilla createResult runs unchanged.
        if (!(Minecraft.getInstance().gui.screen() instanceof AnvilScreen screen)
                || screen.getMenu() != (Object) this) {
            return;
        }
        AbstractContainerMenu self = (AbstractContainerMenu) (Object) this;
        ItemStack main = self.getSlot(0).getItem();
        ItemStack ingredient = self.getSlot(1).getItem();
        ItemStack result = FusionRecipes.result(main, ingredient, this.itemName);
        // A null or empty result means no fusion applies, so vanilla createResult runs. Cancelling
        // only after the slot is set stops vanilla from overwriting the preview.
        if (result != null && !result.isEmpty()) {
            self.getSlot(2).set(result);
            ci.cancel();
        }
    }
}
