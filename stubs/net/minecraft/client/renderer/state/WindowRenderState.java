// Plain stand-in for the game (net.minecraft.client.renderer.state.WindowRenderState), not the real thing.
package net.minecraft.client.renderer.state;

/** State of the window for one frame. */
public class WindowRenderState {
    public float appropriateLineWidth = 1.0F;
}
