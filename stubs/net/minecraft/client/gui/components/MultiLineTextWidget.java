// Plain stand-in for the game (net.minecraft.client.gui.components.MultiLineTextWidget), not the real thing.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

/**
 * A block of text, one line per line break; a click on it can go to a handler with the style of
 * the character clicked (null when the click lands on no text).
 */
public class MultiLineTextWidget extends AbstractWidget {
    private final Font font;
    private final List<List<Piece>> lines;
    private boolean centered;
    private Consumer<Style> componentClickHandler;

    public MultiLineTextWidget(Component message, Font font) {
        this(message, font, lines(message));
    }

    private MultiLineTextWidget(Component message, Font font, List<List<Piece>> lines) {
        super(0, 0, lines.stream().mapToInt(line -> font.width(text(line))).max().orElse(0),
                lines.size() * font.lineHeight, message);
        this.font = font;
        this.lines = lines;
        this.active = false;
    }

    /** One run of characters with the style they are drawn with. */
    private record Piece(String text, Style style) {
    }

    /** The message cut at its line breaks, each line a list of styled runs. */
    private static List<List<Piece>> lines(Component message) {
        List<Piece> pieces = new ArrayList<>();
        flatten(message, null, pieces);
        List<List<Piece>> lines = new ArrayList<>();
        List<Piece> line = new ArrayList<>();
        for (Piece piece : pieces) {
            String[] parts = piece.text().split("\n", -1);
            for (int i = 0; i < parts.length; i++) {
                if (i > 0) {
                    lines.add(line);
                    line = new ArrayList<>();
                }
                if (!parts[i].isEmpty()) line.add(new Piece(parts[i], piece.style()));
            }
        }
        lines.add(line);
        return lines;
    }

    /** A component's own text, then its siblings', each with its style over its parent's click event. */
    private static void flatten(Component component, Style parent, List<Piece> out) {
        Style style = component.getStyle();
        if (parent != null && style.getClickEvent() == null) style = style.withClickEvent(parent.getClickEvent());
        String all = component.getString();
        int siblingsLength = component.getSiblings().stream().mapToInt(s -> s.getString().length()).sum();
        out.add(new Piece(all.substring(0, all.length() - siblingsLength), style));
        for (Component sibling : component.getSiblings()) flatten(sibling, style, out);
    }

    private static String text(List<Piece> line) {
        StringBuilder sb = new StringBuilder();
        line.forEach(piece -> sb.append(piece.text()));
        return sb.toString();
    }

    public MultiLineTextWidget setCentered(boolean centered) {
        this.centered = centered;
        return this;
    }

    public void setComponentClickHandler(Consumer<Style> handler) {
        this.componentClickHandler = handler;
    }

    private int lineX(List<Piece> line) {
        return centered ? getX() + (getWidth() - font.width(text(line))) / 2 : getX();
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (int i = 0; i < lines.size(); i++) {
            graphics.text(font, text(lines.get(i)), lineX(lines.get(i)), getY() + i * font.lineHeight, 0xFFFFFFFF, true);
        }
    }

    @Override
    protected void onClick(MouseButtonEvent event, boolean doubleClick) {
        if (componentClickHandler != null) {
            componentClickHandler.accept(styleAt(event.x(), event.y()));
        }
    }

    /** The style of the character under (x, y), null off the text. */
    private Style styleAt(double x, double y) {
        int row = (int) ((y - getY()) / font.lineHeight);
        if (row < 0 || row >= lines.size()) return null;
        List<Piece> line = lines.get(row);
        int offset = (int) Math.floor((x - lineX(line)) / Font.CHAR_WIDTH);
        if (offset < 0) return null;
        for (Piece piece : line) {
            int length = piece.text().codePointCount(0, piece.text().length());
            if (offset < length) return piece.style();
            offset -= length;
        }
        return null;
    }
}
