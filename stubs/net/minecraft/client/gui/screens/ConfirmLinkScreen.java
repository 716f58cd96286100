// Plain stand-in for the game (net.minecraft.client.gui.screens.ConfirmLinkScreen), not the real thing.
package net.minecraft.client.gui.screens;

import java.net.URI;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** Asks before opening a link; either answer goes back to the parent screen. */
public class ConfirmLinkScreen extends Screen {
    private final Screen parent;
    private final URI uri;

    public ConfirmLinkScreen(Screen parent, URI uri) {
        super(Component.translatable("chat.link.confirmTrusted"));
        this.parent = parent;
        this.uri = uri;
    }

    public static void confirmLinkNow(Screen parent, URI uri) {
        Minecraft.getInstance().setScreen(new ConfirmLinkScreen(parent, uri));
    }

    @Override
    protected void init() {
        // Open only goes back to the parent here, whereas the game's screen opens the link first
        // and also offers a copy button.
        addRenderableWidget(Button.builder(Component.translatable("chat.link.open"), b -> onClose())
                .bounds(width / 2 - 152, height / 6 + 96, 150, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), b -> onClose())
                .bounds(width / 2 + 2, height / 6 + 96, 150, 20).build());
    }

    @Override
    public void extractRenderState(net.minecraft.client.gui.GuiGraphicsExtractor graphics, int mouseX, int mouseY,
                                   float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, width / 2, 70, 0xFFFFFFFF);
        graphics.centeredText(font, Component.literal(uri.toString()), width / 2, 90, 0xFFFFFFFF);
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }
}
