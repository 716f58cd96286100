package com.elvelio.client.mixin;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Always renders the offhand hotbar slot, which is otherwise only drawn
 * when it holds a stack.
 */
@Mixin(Hud.class)
public class HudOffhandMixin {

    /**
     * Sprite names resolve in the default namespace, so these draw the game's own offhand slot
     * frames.
     */
    private static final Identifier OFFHAND_LEFT =
            Identifier.withDefaultNamespace("hud/hotbar_offhand_left");
    private static final Identifier OFFHAND_RIGHT =
            Identifier.withDefaultNamespace("hud/hotbar_offhand_right");

    private static final int OFFHAND_W = 29;
    private static final int OFFHAND_H = 24;

    /**
     * Runs at the start of hotbar rendering. When the offhand is empty,
     * nothing will be drawn there, so we draw just the slot frame; when it
     * holds an item, the vanilla code draws this frame itself, so we do
     * nothing to avoid doubling it.
     */
    @Inject(method = "extractItemHotbar", at = @At("HEAD"))
    private void elvelio$alwaysShowOffhand(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker, CallbackInfo ci) {
        // With a non-player camera entity there is no offhand to show, so nothing is drawn.
        if (!(Minecraft.getInstance().getCameraEntity() instanceof Player player)) {
            return;
        }

        if (!player.getOffhandItem().isEmpty()) {
            return;
        }

        int centerX = graphics.guiWidth() / 2;
        int bottom = graphics.guiHeight();
        // The frame's top sits one pixel lower than its height alone would give. For example, a
        // GUI height of 240 gives y = 240 - 24 + 1 = 217.
        int y = bottom - OFFHAND_H + 1;

        // The offhand is the arm opposite the main arm. centerX - 91 is the hotbar's left edge, so
        // a GUI width of 320 puts the frame at x = 160 - 91 - 29 = 40.
        if (player.getMainArm().getOpposite() == HumanoidArm.LEFT) {
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, OFFHAND_LEFT, centerX - 91 - OFFHAND_W, y, OFFHAND_W, OFFHAND_H);
        } else {
            // The right-hand frame starts at the hotbar's right edge, centerX + 91.
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, OFFHAND_RIGHT, centerX + 91, y, OFFHAND_W, OFFHAND_H);
        }
    }
}
