// Plain stand-in for Fabric (net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry), not the real thing.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** Which renderer each entity type gets. */
public final class EntityRendererRegistry {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new HashMap<>();

    private EntityRendererRegistry() {
    }

    public static synchronized <E extends Entity> void register(EntityType<? extends E> type,
                                                                EntityRendererProvider<E> provider) {
        PROVIDERS.put(type, provider);
    }

    public static synchronized EntityRendererProvider<?> get(EntityType<?> type) {
        return PROVIDERS.get(type);
    }
}
