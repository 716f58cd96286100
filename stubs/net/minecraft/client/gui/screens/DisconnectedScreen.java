// Plain stand-in for the game (net.minecraft.client.gui.screens.DisconnectedScreen), not the real thing.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.MultiLineTextWidget;
import net.minecraft.network.chat.Component;

/** Says why the connection ended, with a button back to the parent screen. */
public class DisconnectedScreen extends Screen {
    private final Screen parent;
    private final Component reason;

    public DisconnectedScreen(Screen parent, Component title, Component reason) {
        super(title);
        this.parent = parent;
        this.reason = reason;
    }

    @Override
    protected void init() {
        MultiLineTextWidget message = new MultiLineTextWidget(reason, font);
        message.setPosition(width / 2 - message.getWidth() / 2, height / 2 - 10);
        addRenderableWidget(message.setCentered(true));
        addRenderableWidget(Button.builder(Component.translatable("gui.toMenu"), b -> onClose())
                .bounds(width / 2 - 100, height / 2 + 20, 200, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.centeredText(font, title, width / 2, height / 2 - 30, 0xFFAAAAAA);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        // Escape also gets here through Screen.keyPressed, whereas the game's disconnected screen
        // does not close on Escape.
        minecraft.setScreen(parent);
    }
}
