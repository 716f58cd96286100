/*
 * Adds two behaviours to the anvil screen. After the labels are drawn, if the output slot holds
 * something, it draws a right-aligned badge with the fusion XP cost from FusionRecipes. The badge
 * is green when the player has infinite materials or enough levels, and red otherwise. When a slot
 * changes to a gliding item whose model is elvelio:elytra_chestplate, it writes that item's
 * display name into the rename field.
 */
package com.elvelio.client.mixin;

import com.elvelio.fusion.FusionRecipes;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.AnvilScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AnvilScreen.class)
public abstract class AnvilScreenMixin extends AbstractContainerScreen<AnvilMenu> {
    /**
     * Shadow of the rename text field; both injections check it for null before use.
     */
    @Shadow private EditBox name;

    public AnvilScreenMixin(AnvilMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    /** Shows the fusion XP cost, green when affordable and red otherwise. */
    @Inject(method = "extractLabels", at = @At("TAIL"))
    private void elvelio$fusionCost(GuiGraphicsExtractor graphics, int mouseX, int mouseY, CallbackInfo ci) {
        ItemStack main = this.getMenu().getSlot(0).getItem();
        ItemStack ingredient = this.getMenu().getSlot(1).getItem();
        // With no output there is nothing to pay for, so no badge is drawn. The cost itself is
        // computed from the two input slots, not from the output item.
        if (this.getMenu().getSlot(2).getItem().isEmpty()) {
            return;
        }
        int cost = FusionRecipes.xpCost(main, ingredient,
                FusionRecipes.isRenaming(main, this.name == null ? "" : this.name.getValue()));
        // Infinite materials skip the level comparison, so the badge is green in that case
        // whatever the cost.
        boolean affordable = this.minecraft.player.hasInfiniteMaterials()
                || this.minecraft.player.experienceLevel >= cost;
        elvelio$notice(graphics,
                Component.translatable("container.repair.cost", cost),
                affordable ? 0xFF80FF20 : 0xFFFF6060);
    }

    /** Small translucent badge right-aligned in the label area. */
    private void elvelio$notice(GuiGraphicsExtractor graphics, Component line, int color) {
        // The badge's right edge sits 8 pixels inside the label area, and 2 more pixels keep the
        // text off that edge; the fill reaches 2 pixels left of the text. Example: imageWidth 176
        // and text width 60 put the text at x = 106 and the box from 104 to 168.
        int x = this.imageWidth - 8 - this.font.width(line) - 2;
        graphics.fill(x - 2, 67, this.imageWidth - 8, 79, 0x4F000000);
        graphics.text(this.font, line, x, 69, color);
    }

    /** Pre-fills the name field with the winged chestplate's own name. */
    @Inject(method = "slotChanged", at = @At("TAIL"))
    private void elvelio$wingedName(AbstractContainerMenu menu, int slotId, ItemStack stack, CallbackInfo ci) {
        // Only items with a glider component that use the elvelio:elytra_chestplate model are
        // handled.
        if (this.name == null || stack.isEmpty() || !stack.has(DataComponents.GLIDER)) return;
        Identifier model = stack.get(DataComponents.ITEM_MODEL);
        if (model == null || !model.getNamespace().equals("elvelio")
                || !model.getPath().equals("elytra_chestplate")) {
            return;
        }
        String wanted = stack.getHoverName().getString();
        // Comparing first avoids calling setValue when the field already holds the wanted name.
        if (!this.name.getValue().equals(wanted)) {
            this.name.setValue(wanted);
        }
    }
}
