// Plain stand-in for the game (net.minecraft.client.renderer.rendertype.LayeringTransform), not the real thing.
package net.minecraft.client.renderer.rendertype;

/** How a render type is layered; an inert holder here. */
public enum LayeringTransform {
    NO_LAYERING, VIEW_OFFSET_Z_LAYERING
}
