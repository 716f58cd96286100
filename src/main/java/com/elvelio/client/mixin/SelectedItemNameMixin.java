/*
 * Hooks the start of the selected-item name drawing and reads the shadowed highlight timer and
 * stack. It rebuilds its line list only when the stack object changes, then draws the backdrop and
 * lines itself and cancels the vanilla drawing. Stacks without enchantments return before
 * cancelling, so vanilla still draws their name.
 */
package com.elvelio.client.mixin;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Renders the enchantments of the selected item with its name: a dark
 * rounded backdrop (top and bottom rows clipped so the corners read as
 * cut-aways), a rarity-colored name and light-gray enchantment lines, with
 * the backdrop and text following the name HUD's fade. The cached line list
 * is keyed on the item stack's identity, so the enchantment lookup runs once
 * per selected-item change.
 */
@Mixin(Hud.class)
public class SelectedItemNameMixin {
	/**
	 * Counts down while the name shows and drives the fade below.
	 */
	@Shadow
	private int toolHighlightTimer;
	/**
	 * Compared by reference with the cached stack, so a new object with equal contents still
	 * triggers a rebuild.
	 */
	@Shadow
	private ItemStack lastToolHighlight;

	private static final int BASE_OFFSET = 59;
	private static final int NO_DAMAGE_OFFSET = 14;
	private static final int LINE_HEIGHT = 10;
	private static final int PAD_X = 4;
	private static final int PAD_Y = 3;
	private static final int BACKDROP = 0xB4000000;
	private static final int ENCHANT_RGB = 0xCCCCCC;

	private ItemStack elvelio$cachedStack;
	private List<Component> elvelio$cachedLines;

	@Inject(method = "extractSelectedItemName", at = @At("HEAD"), cancellable = true)
	private void elvelio$enchantedName(GuiGraphicsExtractor graphics, CallbackInfo ci) {
		if (toolHighlightTimer <= 0 || lastToolHighlight.isEmpty()) {
			return;
		}

		// Fades over the last ten ticks: timer 10 gives 256, clamped to 255; timer 5 gives 128;
		// timer 1 gives 25.
		int alpha = Math.min(255, (int) (toolHighlightTimer * 256F / 10));

		if (alpha <= 0) {
			return;
		}

		if (elvelio$cachedStack != lastToolHighlight) {
			elvelio$cachedStack = lastToolHighlight;
			elvelio$cachedLines = elvelio$buildLines(lastToolHighlight);
		}

		List<Component> lines = elvelio$cachedLines;

		// Null means no enchantments, so the call is not cancelled and vanilla renders the plain
		// name.
		if (lines == null) {
			return;
		}

		Minecraft client = Minecraft.getInstance();
		Font font = client.font;
		int baseY = graphics.guiHeight() - BASE_OFFSET;

		// When the game mode cannot hurt the player, the whole block moves down NO_DAMAGE_OFFSET
		// pixels.
		if (client.gameMode != null && !client.gameMode.canHurtPlayer()) {
			baseY += NO_DAMAGE_OFFSET;
		}

		// The block grows upward so the last line sits at baseY: with three lines top is baseY -
		// 20 and lines sit at baseY - 20, baseY - 10 and baseY.
		int top = baseY + LINE_HEIGHT - lines.size() * LINE_HEIGHT;
		int width = 0;

		for (Component line : lines) {
			width = Math.max(width, font.width(line));
		}

		int centerX = graphics.guiWidth() / 2;
		// Scales the backdrop to at most 180 of 255, so it fades with the text: alpha 255 gives
		// 180, alpha 128 gives 90.
		int backdropAlpha = alpha * 180 / 255;

		// The bottom edge is the last line's top plus the font height plus padding, not a full
		// LINE_HEIGHT.
		elvelio$roundedFill(graphics, centerX - width / 2 - PAD_X, top - PAD_Y, centerX + width / 2 + PAD_X, top + (lines.size() - 1) * LINE_HEIGHT + font.lineHeight + PAD_Y, backdropAlpha << 24 | 0x000000);

		for (int i = 0; i < lines.size(); i++) {
			Component line = lines.get(i);
			int color = i == 0 ? 0xFFFFFF : ENCHANT_RGB;

			graphics.text(font, line, centerX - font.width(line) / 2, top + i * LINE_HEIGHT, alpha << 24 | color, true);
		}

		// Cancelling stops vanilla from drawing a second name over this one.
		ci.cancel();
	}

	private static void elvelio$roundedFill(GuiGraphicsExtractor graphics, int x0, int y0, int x1, int y1, int color) {
		int height = y1 - y0;

		for (int y = 0; y < height; y++) {
			// Rows at either edge are inset 2 pixels and the next ones 1, giving insets 2, 1, 0,
			// 1, 2 for a height of 5.
			int inset = Math.min(y, height - 1 - y) == 0 ? 2 : Math.min(y, height - 1 - y) == 1 ? 1 : 0;
			graphics.fill(x0 + inset, y0 + y, x1 - inset, y0 + y + 1, color);
		}
	}

	private static List<Component> elvelio$buildLines(ItemStack stack) {
		ItemEnchantments enchantments = EnchantmentHelper.getEnchantmentsForCrafting(stack);

		if (enchantments.isEmpty()) {
			return null;
		}

		// Sized for the name plus one entry per enchantment.
		List<Component> lines = new ArrayList<>(enchantments.size() + 1);
		// Wrapping the hover name in an empty component styles a new mutable component instead of
		// the stack's own name.
		MutableComponent name = Component.empty().append(stack.getHoverName()).withStyle(stack.getRarity().color());

		if (stack.has(DataComponents.CUSTOM_NAME)) {
			name.withStyle(ChatFormatting.ITALIC);
		}

		lines.add(name);

		for (Object2IntMap.Entry<Holder<Enchantment>> entry : enchantments.entrySet()) {
			// Each entry becomes the enchantment's full name with its level.
			lines.add(Enchantment.getFullname(entry.getKey(), entry.getIntValue()));
		}

		return lines;
	}
}
