// Plain stand-in for Fabric (net.fabricmc.fabric.api.client.rendering.v1.ClientTooltipComponentCallback), not the real thing.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.world.inventory.tooltip.TooltipComponent;

/** Turns tooltip data into its client drawing; the first listener returning non-null wins. */
@FunctionalInterface
public interface ClientTooltipComponentCallback {
    Event<ClientTooltipComponentCallback> EVENT = new Event<>(listeners -> data -> {
        for (ClientTooltipComponentCallback listener : listeners) {
            ClientTooltipComponent component = listener.getComponent(data);
            if (component != null) {
                return component;
            }
        }
        return null;
    });

    ClientTooltipComponent getComponent(TooltipComponent data);
}
