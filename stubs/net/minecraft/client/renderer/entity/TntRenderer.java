// Plain stand-in for the game (net.minecraft.client.renderer.entity.TntRenderer), not the real thing.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

/** Renders primed TNT; draws nothing here. */
public class TntRenderer extends EntityRenderer<Entity> {
    public TntRenderer(EntityRendererProvider.Context context) {
        super(context);
    }
}
