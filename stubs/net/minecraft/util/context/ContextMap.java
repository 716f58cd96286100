// Plain stand-in for the game (net.minecraft.util.context.ContextMap), not the real thing.
package net.minecraft.util.context;

/** Values keyed by name, handed to slot displays (not kept: no display here reads them). */
public class ContextMap {
    public ContextMap put(String key, Object value) {
        return this;
    }
}
