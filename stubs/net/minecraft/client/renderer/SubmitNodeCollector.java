// Plain stand-in for the game (net.minecraft.client.renderer.SubmitNodeCollector), not the real thing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Collects what a frame will draw; nothing is drawn here. */
public class SubmitNodeCollector {
    private int submitted;

    public void submitShapeOutline(PoseStack poseStack, VoxelShape shape, RenderType renderType, int color,
                                   float lineWidth, boolean outlineOnly) {
        submitted++;
    }

    /** How many outlines were submitted. */
    public int submitted() {
        return submitted;
    }
}
