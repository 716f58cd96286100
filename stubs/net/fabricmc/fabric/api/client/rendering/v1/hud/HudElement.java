// Plain stand-in for Fabric (net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement), not the real thing.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Something drawn on the HUD each frame. */
@FunctionalInterface
public interface HudElement {
    void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker);
}
