// Plain stand-in for the game (net.minecraft.client.renderer.state.GameRenderState), not the real thing.
package net.minecraft.client.renderer.state;

/** State of one frame. */
public class GameRenderState {
    public final WindowRenderState windowRenderState = new WindowRenderState();
}
