// Plain stand-in for the game (net.minecraft.client.gui.components.EditBox), not the real thing.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** A one-line text field: keeps its text and cursor, typed while focused. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private boolean bordered = true;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    /** Sets the text, cut to the maximum length; the cursor goes to its end. */
    public void setValue(String text) {
        // The game's edit box first checks the text against its filter, which this one lacks.
        String cut = text.length() > maxLength ? text.substring(0, maxLength) : text;
        boolean changed = !cut.equals(value);
        value = cut;
        cursor = value.length();
        // The responder runs here only when the text changes, whereas the game's edit box calls it
        // on every setValue.
        if (changed && responder != null) {
            responder.accept(value);
        }
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            setValue(value);
        }
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public int getCursorPosition() {
        return cursor;
    }

    public boolean canConsumeInput() {
        return isVisible() && isFocused() && active;
    }

    /** Inserts text at the cursor, within the maximum length. */
    private void insertText(String text) {
        int room = maxLength - value.length();
        if (room <= 0) {
            return;
        }
        String added = text.length() > room ? text.substring(0, room) : text;
        String next = value.substring(0, cursor) + added + value.substring(cursor);
        int newCursor = cursor + added.length();
        value = next;
        cursor = newCursor;
        if (responder != null) {
            responder.accept(value);
        }
    }

    private void delete(int from, int to) {
        if (from < 0 || to > value.length() || from >= to) {
            return;
        }
        value = value.substring(0, from) + value.substring(to);
        cursor = from;
        if (responder != null) {
            responder.accept(value);
        }
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // Only control characters are turned away here, whereas the game also drops characters not
        // allowed in chat, such as the section sign.
        if (!canConsumeInput() || Character.isISOControl(event.codepoint())) {
            return false;
        }
        insertText(event.codepointAsString());
        return true;
    }

    /** Backspace (42), Delete (76), Left (80), Right (79), Home (74), End (77). */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!canConsumeInput()) {
            return false;
        }
        // Only these six keys are handled, with no selection, word jumps or clipboard shortcuts as
        // in the game's edit box.
        switch (event.key()) {
            case 42 -> delete(cursor - 1, cursor);
            case 76 -> delete(cursor, cursor + 1);
            case 80 -> cursor = Math.max(0, cursor - 1);
            case 79 -> cursor = Math.min(value.length(), cursor + 1);
            case 74 -> cursor = 0;
            case 77 -> cursor = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // A click only sets the focus, whereas the game's edit box also moves the cursor to the
        // clicked character.
        boolean inside = isVisible() && isMouseOver(event.x(), event.y());
        setFocused(inside);
        return inside;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Only the text is drawn, with no border, cursor or selection, and bordered just shifts it
        // 4 pixels right.
        if (!value.isEmpty()) {
            graphics.text(font, value, getX() + (bordered ? 4 : 0), getY() + (getHeight() - 8) / 2, 0xFFE0E0E0, true);
        }
    }
}
