// Plain stand-in for the game (net.minecraft.client.renderer.GameRenderer), not the real thing.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.state.GameRenderState;

/** The frame renderer; holds the frame's render state. */
public class GameRenderer {
    private final GameRenderState gameRenderState = new GameRenderState();
    /** The field of view set in the options, in degrees. */
    public float fovSetting = 70.0F;

    /** The field of view the frame is drawn with, in degrees. */
    public float getFov() {
        return fovSetting;
    }

    public GameRenderState gameRenderState() {
        return gameRenderState;
    }
}
