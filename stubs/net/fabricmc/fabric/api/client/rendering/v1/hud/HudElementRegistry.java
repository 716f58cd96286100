// Plain stand-in for Fabric (net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry), not the real thing.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** The HUD elements by id, in drawing order. */
public final class HudElementRegistry {
    private static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

    private HudElementRegistry() {
    }

    /** Adds the element after those already registered. */
    public static synchronized void addLast(Identifier id, HudElement element) {
        if (ELEMENTS.containsKey(id)) {
            throw new IllegalArgumentException("HUD element already registered: " + id);
        }
        ELEMENTS.put(id, element);
    }

    /** The elements in drawing order. */
    public static synchronized List<HudElement> elements() {
        return new ArrayList<>(ELEMENTS.values());
    }
}
