// Plain stand-in for the game (net.minecraft.client.renderer.GameRenderer), not the real thing.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.state.GameRenderState;

/** The frame renderer; holds the frame's render state. */
public class GameRenderer {
    private final GameRenderState gameRenderState = new GameRenderState();

    public GameRenderState gameRenderState() {
        return gameRenderState;
    }
}
