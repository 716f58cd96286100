// Plain stand-in for the game (net.minecraft.world.item.crafting.display.SlotDisplayContext), not the real thing.
package net.minecraft.world.item.crafting.display;

import net.minecraft.util.context.ContextMap;
import net.minecraft.world.level.Level;

public final class SlotDisplayContext {
    public static final String LEVEL = "level";

    private SlotDisplayContext() {
    }

    public static ContextMap fromLevel(Level level) {
        return new ContextMap().put(LEVEL, level);
    }
}
