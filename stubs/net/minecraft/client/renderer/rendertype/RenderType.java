// Plain stand-in for the game (net.minecraft.client.renderer.rendertype.RenderType), not the real thing.
package net.minecraft.client.renderer.rendertype;

/** A named render setup; inert here: nothing is drawn, so neither is kept. */
public class RenderType {
    private RenderType() {
    }

    static RenderType create(String name, RenderSetup setup) {
        return new RenderType();
    }
}
