// Plain stand-in for the game (net.minecraft.client.renderer.rendertype.RenderType), not the real thing.
package net.minecraft.client.renderer.rendertype;

/** A named render setup; an inert holder here. */
public class RenderType {
    private final String name;
    private final RenderSetup setup;

    private RenderType(String name, RenderSetup setup) {
        this.name = name;
        this.setup = setup;
    }

    static RenderType create(String name, RenderSetup setup) {
        return new RenderType(name, setup);
    }

    public String name() {
        return name;
    }

    public RenderSetup setup() {
        return setup;
    }
}
