// Plain stand-in for the game (net.minecraft.client.gui.screens.Screen), not the real thing.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** A screen: its widgets, drawn in order, and the input routed to them. */
public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private AbstractWidget focused;

    protected Screen(Component title) {
        this.title = title;
    }

    /** Lays the screen out for that size: clears the widgets and runs init(). */
    public void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    protected void init() {
    }

    protected void rebuildWidgets() {
        widgets.clear();
        focused = null;
        init();
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    protected void setInitialFocus(AbstractWidget widget) {
        setFocused(widget);
    }

    public void setFocused(AbstractWidget widget) {
        if (focused != null && focused != widget) {
            focused.setFocused(false);
        }
        focused = widget;
        if (widget != null) {
            widget.setFocused(true);
        }
    }

    protected AbstractWidget getFocused() {
        return focused;
    }

    public void tick() {
    }

    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractBackground(graphics, mouseX, mouseY, partialTick);
        for (AbstractWidget widget : List.copyOf(widgets)) {
            widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** Escape closes; other keys go to the focused widget. */
    public boolean keyPressed(KeyEvent event) {
        // Escape always closes here and Tab moves no focus, whereas the game's screen asks
        // shouldCloseOnEsc first and moves the focus with Tab and the arrow keys.
        if (event.isEscape()) {
            onClose();
            return true;
        }
        return focused != null && focused.keyPressed(event);
    }

    public boolean charTyped(CharacterEvent event) {
        return focused != null && focused.charTyped(event);
    }

    /** The first widget under the mouse that takes the click gets the focus. */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (AbstractWidget widget : List.copyOf(widgets)) {
            if (widget.mouseClicked(event, doubleClick)) {
                setFocused(widget);
                return true;
            }
        }
        return false;
    }

    public void mouseMoved(double mouseX, double mouseY) {
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        return false;
    }

    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    public boolean isPauseScreen() {
        return true;
    }

    /** Back to the world. */
    public void onClose() {
        minecraft.setScreen(null);
    }

    /** Called when another screen replaces this one. */
    public void removed() {
    }

    /** An item's tooltip lines: its name, then what ItemTooltipCallback listeners add. */
    public static List<Component> getTooltipFromItem(Minecraft minecraft, ItemStack stack) {
        // Only the hover name and the callback's lines are gathered, with the advanced flag always
        // false, whereas the game asks the stack for its full tooltip lines and follows the
        // advanced tooltips option.
        List<Component> lines = new ArrayList<>();
        lines.add(stack.getHoverName());
        ItemTooltipCallback.EVENT.invoker().getTooltip(stack, minecraft == null ? null : minecraft.level, false, lines);
        return lines;
    }
}
