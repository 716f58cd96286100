// Plain stand-in for Fabric (net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext), not the real thing.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.LevelRenderState;

/** What a level render event gets: the frame's state and where to submit geometry. */
public interface LevelRenderContext {
    LevelRenderState levelState();

    PoseStack poseStack();

    SubmitNodeCollector submitNodeCollector();

    GameRenderer gameRenderer();
}
