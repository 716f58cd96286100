/*
 * Draws a borderless search field capped at 30 characters; the inherited text box keeps value,
 * cursor and focus, while rendering paints the text under a scissor clip, then a blinking caret of
 * two stacked segments.
 */
package com.elvelio.client.screen.bedrock;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

/**
 * Borderless text entry that draws its own blinking two-segment caret.
 */
public class SearchBox extends EditBox {
	/**
	 * The caret draws while milliseconds divided by this are even, so it shows for half a second,
	 * then hides for half a second.
	 */
	private static final long BLINK = 500L;
	private static final int CARET_W = 1;
	private static final int CARET_SEG_H = 3;
	private static final int CARET_GAP = 1;
	/** Vertical offset of the caret from its centred position. */
	private static final int CARET_Y = 0;
	private final Font font;

	public SearchBox(Font font, int x, int y, int width, int height, Component label) {
		super(font, x, y, width, height, label);
		this.font = font;
		setBordered(false);
		setMaxLength(30);
	}

	@Override
	public void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
		if (!isVisible()) {
			return;
		}
		String text = getValue();
		int left = getX();
		int top = getY();
		// Clip long queries to the box.
		g.enableScissor(left, top, left + getWidth(), top + getHeight());
		if (!text.isEmpty()) {
			g.text(font, text, left, top, 0xFFE0E0E0, false);
		}
		if (isFocused() && Util.getMillis() / BLINK % 2 == 0) {
			// Clamped so the substring below cannot run past the text.
			int cursor = Math.min(getCursorPosition(), text.length());
			int caretX = left + font.width(text.substring(0, cursor));
			// Two 3-pixel segments plus the 1-pixel gap span 7 pixels, so subtracting 7 centres
			// them; a 9-pixel line height gives an offset of 1.
			int caretTop = top + (font.lineHeight - 7) / 2 + CARET_Y;
			int color = BedrockSprites.CURSOR;
			g.fill(caretX, caretTop, caretX + CARET_W, caretTop + CARET_SEG_H, color);
			g.fill(caretX, caretTop + CARET_SEG_H + CARET_GAP, caretX + CARET_W, caretTop + CARET_SEG_H * 2 + CARET_GAP, color);
		}
		g.disableScissor();
	}
}
