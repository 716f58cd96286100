// Plain stand-in for the game (net.minecraft.client.gui.Hud), not the real thing.
package net.minecraft.client.gui;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The in-game overlay: hotbar, held item name, then the registered HUD elements. */
public class Hud {
    private static final Identifier HOTBAR = Identifier.withDefaultNamespace("hud/hotbar");
    private static final Identifier HOTBAR_SELECTION = Identifier.withDefaultNamespace("hud/hotbar_selection");
    private static final Identifier HOTBAR_OFFHAND_LEFT = Identifier.withDefaultNamespace("hud/hotbar_offhand_left");
    private static final Identifier HOTBAR_OFFHAND_RIGHT = Identifier.withDefaultNamespace("hud/hotbar_offhand_right");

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
            // Always 40 ticks in this stub, where the game scales the time by the notification
            // display time option.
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

    /**
     * The hotbar under the centre: its frame, the selected slot, its items, and the off-hand slot
     * (on the side opposite the main arm) only when the off hand holds something.
     */
    private void extractItemHotbar(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        if (!(minecraft.getCameraEntity() instanceof Player player)) {
            return;
        }
        int centerX = graphics.guiWidth() / 2;
        int y = graphics.guiHeight() - 22;
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, HOTBAR, centerX - 91, y, 182, 22);
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, HOTBAR_SELECTION,
                centerX - 92 + player.getInventory().getSelectedSlot() * 20, y - 1, 24, 23);
        ItemStack offhand = player.getOffhandItem();
        boolean left = player.getMainArm().getOpposite() == HumanoidArm.LEFT;
        if (!offhand.isEmpty()) {
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, left ? HOTBAR_OFFHAND_LEFT : HOTBAR_OFFHAND_RIGHT,
                    left ? centerX - 91 - 29 : centerX + 91, y - 1, 29, 24);
            graphics.item(offhand, left ? centerX - 91 - 26 : centerX + 91 + 10, y + 3);
        }
        for (int i = 0; i < 9; i++) {
            graphics.item(player.getInventory().getItem(i), centerX - 88 + i * 20, y + 3);
        }
    }

    private void extractSelectedItemName(GuiGraphicsExtractor graphics) {
        if (toolHighlightTimer > 0 && !lastToolHighlight.isEmpty()) {
            // Drawn in solid white, always 59 pixels above the bottom, in this stub; the game
            // fades the name out over its last ticks and draws it lower when the player cannot be
            // hurt.
            graphics.centeredText(minecraft.font, lastToolHighlight.getHoverName(), graphics.guiWidth() / 2,
                    graphics.guiHeight() - 59, 0xFFFFFFFF);
        }
    }
}
