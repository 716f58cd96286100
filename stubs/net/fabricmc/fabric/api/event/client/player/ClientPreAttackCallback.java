// Plain stand-in for Fabric (net.fabricmc.fabric.api.event.client.player.ClientPreAttackCallback), not the real thing.
package net.fabricmc.fabric.api.event.client.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/** Asked before the client attacks; true from any listener cancels the attack. */
@FunctionalInterface
public interface ClientPreAttackCallback {
    Event<ClientPreAttackCallback> EVENT = new Event<>(listeners -> (client, player, clickCount) -> {
        for (ClientPreAttackCallback listener : listeners) {
            if (listener.onClientPlayerPreAttack(client, player, clickCount)) {
                return true;
            }
        }
        return false;
    });

    boolean onClientPlayerPreAttack(Minecraft client, LocalPlayer player, int clickCount);
}
