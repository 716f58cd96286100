// Plain stand-in for Fabric (net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry), not the real thing.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** Which renderer each entity type gets (not kept: nothing is drawn here). */
public final class EntityRendererRegistry {
    private EntityRendererRegistry() {
    }

    public static <E extends Entity> void register(EntityType<? extends E> type, EntityRendererProvider<E> provider) {
    }
}
