package com.elvelio.client.builder;

import com.elvelio.builder.BuilderItem;
import com.elvelio.builder.BuilderNet;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.client.player.ClientPreAttackCallback;
import net.minecraft.world.phys.HitResult;

/**
 * Côté client : Shift + clic gauche en visant le vide avec le builder en main,
 * annule l'attaque et envoie la demande de cycle au serveur.
 */
public final class BuilderCycleClient {
    private BuilderCycleClient() {}

    public static void register() {
        ClientPreAttackCallback.EVENT.register((client, player, clickCount) -> {
            // A clickCount of 0 means the attack key is only held. Holding Shift and attack
            // therefore sends one cycle per press, not one per tick.
            if (clickCount == 0 || !player.isShiftKeyDown()) return false; // pas Shift
            if (!(player.getMainHandItem().getItem() instanceof BuilderItem)) return false;
            if (client.hitResult == null || client.hitResult.getType() != HitResult.Type.MISS) {
                return false; // ne vise pas le vide → comportement normal
            }
            ClientPlayNetworking.send(new BuilderNet.Cycle());
            // Returning true cancels the attack. Every other path returns false and keeps vanilla
            // behaviour.
            return true; // annule l'attaque
        });
    }
}
