// Plain stand-in for the game (net.minecraft.client.gui.GuiGraphicsExtractor), not the real thing.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.fabricmc.fabric.api.client.rendering.v1.ClientTooltipComponentCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * What a frame draws. Nothing is drawn; the strings asked for are kept, in order, and every text,
 * sprite and filled rectangle with where it goes and its colour.
 */
public class GuiGraphicsExtractor {
    private final int width;
    private final int height;
    private final List<String> strings = new ArrayList<>();
    private final List<Drawn> drawn = new ArrayList<>();
    private final Pose pose = new Pose();

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The strings drawn so far, tooltips included. */
    public List<String> strings() {
        return strings;
    }

    /** Everything drawn so far, in order (tooltips are kept only among the strings). */
    public List<Drawn> drawn() {
        return drawn;
    }

    private void draw(String what, Component text, int x, int y, int color) {
        drawn.add(new Drawn(what, text, x + (int) pose.current[0], y + (int) pose.current[1], color));
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public Pose pose() {
        return pose;
    }

    public void nextStratum() {
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
    }

    public void disableScissor() {
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        draw(FILL, null, Math.min(x0, x1), Math.min(y0, y1), color);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width,
                     int height, int textureWidth, int textureHeight) {
        draw(texture.toString(), null, x, y, 0xFFFFFFFF);
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        draw(sprite.toString(), null, x, y, 0xFFFFFFFF);
    }

    public void item(ItemStack stack, int x, int y) {
    }

    public void item(ItemStack stack, int x, int y, int seed) {
    }

    public void fakeItem(ItemStack stack, int x, int y) {
    }

    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        text(font, Component.literal(text), x, y, color, shadow);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        strings.add(text.getString());
        draw(text.getString(), text, x, y, color);
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color) {
        text(font, text.getString(), x, y, color, true);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        strings.add(text.getString());
    }

    /** A stack's tooltip: its lines, then its picture drawn below them by the client component made for it. */
    public void setTooltipForNextFrame(Font font, ItemStack stack, int x, int y) {
        List<Component> lines = Screen.getTooltipFromItem(Minecraft.getInstance(), stack);
        setComponentTooltipForNextFrame(font, lines, x, y);
        stack.getTooltipImage().ifPresent(image -> {
            ClientTooltipComponent component = ClientTooltipComponentCallback.EVENT.invoker().getComponent(image);
            if (component != null) {
                component.extractImage(font, x, y + lines.size() * font.lineHeight, component.getWidth(font),
                        component.getHeight(font), this);
            }
        });
    }

    public void setComponentTooltipForNextFrame(Font font, List<? extends Component> lines, int x, int y) {
        for (Component line : lines) {
            strings.add(line.getString());
        }
    }

    /** What a filled rectangle is kept as. */
    public static final String FILL = "fill";

    /**
     * One thing drawn at (x, y): a text (its string, and the component, null for other draws), a
     * sprite or texture (its id) or a fill (FILL), and its colour.
     */
    public record Drawn(String what, Component text, int x, int y, int color) {
    }

    /** A stack of 2D translations. */
    public static final class Pose {
        private final Deque<float[]> stack = new ArrayDeque<>();
        private float[] current = new float[2];

        public Pose pushMatrix() {
            stack.push(current.clone());
            return this;
        }

        public Pose popMatrix() {
            current = stack.pop();
            return this;
        }

        public Pose translate(float x, float y) {
            current[0] += x;
            current[1] += y;
            return this;
        }
    }
}
