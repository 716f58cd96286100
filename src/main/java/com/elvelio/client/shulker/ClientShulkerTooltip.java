/*
 * Draws a shulker tooltip as a row of bundle-style slot frames, one per shown item with its count
 * decorations, then a "+N" label when some items are hidden; getWidth and getHeight size the box
 * from the same constants extractImage lays out with.
 */
package com.elvelio.client.shulker;

import com.elvelio.shulker.ShulkerTooltip;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/** Client-side renderer turning a {@link ShulkerTooltip} into a row of item slots. */
public record ClientShulkerTooltip(ShulkerTooltip tooltip) implements ClientTooltipComponent {
    /** The 18×18 slot frame used by bundles. */
    private static final Identifier SLOT_SPRITE = Identifier.withDefaultNamespace("container/bundle/slot_background");
    private static final int SLOT_SIZE = 18;
    private static final int SLOT_MARGIN = 4;

    @Override
    public int getWidth(Font font) {
        int slots = tooltip.shown().size();
        // For example, three shown items give 3 * 18 + 4 = 58 pixels before any surplus label.
        int width = slots * SLOT_SIZE + SLOT_MARGIN;
        if (tooltip.hidden() > 0) {
            width += font.width(surplusText()) + SLOT_MARGIN;
        }
        return width;
    }

    @Override
    public int getHeight(Font font) {
        return SLOT_SIZE + SLOT_MARGIN;
    }

    @Override
    public void extractImage(Font font, int x, int y, int width, int height, GuiGraphicsExtractor out) {
        int slotX = x;
        for (ItemStack stack : tooltip.shown()) {
            out.blitSprite(RenderPipelines.GUI_TEXTURED, SLOT_SPRITE, slotX, y, SLOT_SIZE, SLOT_SIZE);
            // The 16-pixel item sits one pixel inside the 18-pixel frame, so it is centred.
            out.item(stack, slotX + 1, y + 1, 0);
            out.itemDecorations(font, stack, slotX + 1, y + 1);
            slotX += SLOT_SIZE;
        }
        if (tooltip.hidden() > 0) {
            // The label starts one margin after the last slot and is vertically centred on the
            // slot row.
            out.text(font, surplusText(), slotX + SLOT_MARGIN, y + SLOT_SIZE / 2 - font.lineHeight / 2,
                    0xFFFFFFFF);
        }
    }

    private Component surplusText() {
        return Component.literal("+" + tooltip.hidden());
    }
}
