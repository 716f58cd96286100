// Plain stand-in for the game (net.minecraft.client.gui.components.MultiLineTextWidget), not the real thing.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

/** A block of wrapped text; a click on it can go to a handler with the clicked style. */
public class MultiLineTextWidget extends AbstractWidget {
    private final Font font;
    private boolean centered;
    private Consumer<Style> componentClickHandler;

    public MultiLineTextWidget(Component message, Font font) {
        super(0, 0, font.width(message), font.lineHeight, message);
        this.font = font;
        this.active = false;
    }

    public MultiLineTextWidget setCentered(boolean centered) {
        this.centered = centered;
        return this;
    }

    public void setComponentClickHandler(Consumer<Style> handler) {
        this.componentClickHandler = handler;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (centered) {
            graphics.centeredText(font, getMessage(), getX() + getWidth() / 2, getY(), 0xFFFFFFFF);
        } else {
            graphics.text(font, getMessage(), getX(), getY(), 0xFFFFFFFF);
        }
    }

    @Override
    protected void onClick(net.minecraft.client.input.MouseButtonEvent event, boolean doubleClick) {
        if (componentClickHandler != null) {
            componentClickHandler.accept(getMessage().getStyle());
        }
    }
}
