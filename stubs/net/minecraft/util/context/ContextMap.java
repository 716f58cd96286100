// Plain stand-in for the game (net.minecraft.util.context.ContextMap), not the real thing.
package net.minecraft.util.context;

import java.util.HashMap;
import java.util.Map;

/** Values keyed by name, handed to slot displays. */
public class ContextMap {
    private final Map<String, Object> values = new HashMap<>();

    public ContextMap put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    public Object get(String key) {
        return values.get(key);
    }
}
