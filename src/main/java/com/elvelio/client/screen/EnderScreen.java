/*
 * Draws the ender chest menu's screen. The base background pass runs first, then one texture is
 * drawn over the image area at leftPos and topPos. Three fixed labels are drawn last.
 */
package com.elvelio.client.screen;

import com.elvelio.ender.EnderMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

/**
 * Screen for the ender chest menu: labelled "Ender Chest", "Ender Chest Shared" and
 * "Inventory" sections over one background texture.
 */
public class EnderScreen extends AbstractContainerScreen<EnderMenu> {

    private static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath("elvelio", "textures/gui/ender_chest.png");

    public EnderScreen(EnderMenu menu, Inventory playerInventory, Component title) {
        // The image is 176 by 221; the background blit uses this same size as both the drawn area
        // and the texture size.
        super(menu, playerInventory, title, 176, 221);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // The base pass runs first so the texture drawn next lands on top of it.
        super.extractBackground(g, mouseX, mouseY, partialTick);
        // Render the single-region GUI background texture.
        g.blit(RenderPipelines.GUI_TEXTURED, TEXTURE,
                leftPos, topPos,
                0, 0,
                imageWidth, imageHeight,
                imageWidth, imageHeight);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        // The y positions 6, 76 and 128 are image-relative and must line up with the texture's
        // sections; text is opaque dark grey with no shadow.
        g.text(font, "Ender Chest", 8, 6, 0xFF404040, false);
        g.text(font, "Ender Chest Shared", 8, 76, 0xFF404040, false);
        g.text(font, "Inventory", 8, 128, 0xFF404040, false);
    }
}
