/*
 * Holds at most one pending request prompt from the server in static fields, expires it against a
 * wall-clock deadline, and sends an acceptance when the bound key is pressed. The network receiver
 * fills kind, sender and deadline on the client thread. The end-of-tick handler clears an expired
 * prompt and turns key presses into an Answer packet. Disconnect clears the state too. RequestHud
 * reads it through active(), description() and keysLine().
 */
package com.elvelio.client.request;

import com.mojang.blaze3d.platform.InputConstants;
import com.elvelio.request.RequestNet;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.network.chat.Component;

/** Côté client des demandes (/tpa, /tpahere, /trade) : affiche l'encadré du HUD et
 *  envoie l'acceptation au serveur quand la touche est pressée. */
public final class RequestClient {

    private static final KeyMapping ACCEPT = KeyMappingHelper.registerKeyMapping(
            new KeyMapping("key.elvelio.request.accept", InputConstants.Type.KEYBOARD,
                    11, KeyMapping.Category.MISC));

    /**
     * An empty kind means no request is pending, and active() and clear() both rely on it.
     */
    private static String kind = "";
    private static String from = "";
    private static long deadline;

    private RequestClient() {
    }

    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(RequestNet.Prompt.TYPE, (payload, ctx) ->
                ctx.client().execute(() -> {
                    kind = payload.kind();
                    from = payload.from();
                    // The 1000L factor makes the product long arithmetic; for example, 30 seconds
                    // gives now plus 30 000 ms.
                    deadline = System.currentTimeMillis() + payload.seconds() * 1000L;
                }));
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> clear());

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Expiry is checked before key handling, so a press after the deadline cannot accept.
            if (active() && System.currentTimeMillis() > deadline) clear();
            // Clicks are drained on every tick, even with no request, so an earlier press is not
            // replayed as acceptance of a later prompt.
            boolean accept = false;
            while (ACCEPT.consumeClick()) accept = true;
            if (!active() || client.player == null || !ClientPlayNetworking.canSend(RequestNet.Answer.TYPE)) return;
            if (accept) {
                ClientPlayNetworking.send(new RequestNet.Answer(true));
                clear();
            }
        });
    }

    private static void clear() {
        kind = "";
        from = "";
        deadline = 0L;
    }

    public static boolean active() {
        return !kind.isEmpty();
    }

    /** Phrase affichée selon le type de demande, avec l'expéditeur et les secondes restantes. */
    public static Component description() {
        // Any kind other than the two named ones, including the empty one, falls back to the tpa
        // text.
        String key = switch (kind) {
            case "tpahere" -> "hud.elvelio.request.tpahere";
            case "trade" -> "hud.elvelio.request.trade";
            default -> "hud.elvelio.request.tpa";
        };
        return Component.translatable(key, from, secondsLeft());
    }

    /** Rappel de la touche à presser. */
    public static Component keysLine() {
        return Component.translatable("hud.elvelio.request.keys", ACCEPT.getTranslatedKeyMessage());
    }

    private static int secondsLeft() {
        // The division rounds up and is clamped at zero: 1500 ms left gives 2, and -500 ms gives
        // 0.
        return (int) Math.max(0L, (deadline - System.currentTimeMillis() + 999L) / 1000L);
    }
}
