// Plain stand-in for Fabric (net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback), not the real thing.
package net.fabricmc.fabric.api.client.item.v1;

import java.util.List;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Adds lines to an item's tooltip. Here the context is the client's level (null without one) and
 * the flag says whether advanced tooltips are on.
 */
@FunctionalInterface
public interface ItemTooltipCallback {
    Event<ItemTooltipCallback> EVENT = new Event<>(listeners -> (stack, context, advanced, lines) -> {
        for (ItemTooltipCallback listener : listeners) {
            listener.getTooltip(stack, context, advanced, lines);
        }
    });

    void getTooltip(ItemStack stack, Level context, boolean advanced, List<Component> lines);
}
