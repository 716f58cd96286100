// Plain stand-in for the game (net.minecraft.client.gui.Hud), not the real thing.
package net.minecraft.client.gui;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/** The in-game overlay: hotbar, held item name, then the registered HUD elements. */
public class Hud {
    private final Minecraft minecraft;
    private int toolHighlightTimer;
    private ItemStack lastToolHighlight = ItemStack.EMPTY;

    public Hud(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The sprite of an effect's icon: mob_effect/ plus the effect's id path. */
    public static Identifier getMobEffectSprite(Holder<?> effect) {
        String path = effect.unwrapKey().map(key -> key.identifier().getPath()).orElse("missing");
        return Identifier.withDefaultNamespace("mob_effect/" + path);
    }

    /** Shows the held item's name for 2 seconds after it changes. */
    public void tick() {
        if (minecraft.player == null) {
            return;
        }
        ItemStack held = minecraft.player.getMainHandItem();
        if (held.isEmpty()) {
            toolHighlightTimer = 0;
        } else if (lastToolHighlight.isEmpty() || !ItemStack.isSameItemSameComponents(held, lastToolHighlight)) {
            toolHighlightTimer = 40;
        } else if (toolHighlightTimer > 0) {
            toolHighlightTimer--;
        }
        lastToolHighlight = held;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        if (minecraft.player != null) {
            extractItemHotbar(graphics, deltaTracker);
            extractSelectedItemName(graphics);
        }
        for (HudElement element : HudElementRegistry.elements()) {
            element.extractRenderState(graphics, deltaTracker);
        }
    }

    private void extractItemHotbar(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
    }

    private void extractSelectedItemName(GuiGraphicsExtractor graphics) {
        if (toolHighlightTimer > 0 && !lastToolHighlight.isEmpty()) {
            graphics.centeredText(minecraft.font, lastToolHighlight.getHoverName(), graphics.guiWidth() / 2,
                    graphics.guiHeight() - 59, 0xFFFFFFFF);
        }
    }
}
