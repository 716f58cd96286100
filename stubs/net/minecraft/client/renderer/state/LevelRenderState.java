// Plain stand-in for the game (net.minecraft.client.renderer.state.LevelRenderState), not the real thing.
package net.minecraft.client.renderer.state;

/** State of the level for one frame. */
public class LevelRenderState {
    public final CameraRenderState cameraRenderState = new CameraRenderState();
}
