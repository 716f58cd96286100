/*
 * Registers a client receiver for the elevator open packet and opens the floor-naming screen with
 * the packet's block position and current name.
 */
package com.elvelio.client.elevator;

import com.elvelio.elevator.ElevatorNet;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/** Côté client : réception d'{@link ElevatorNet.Open} → ouvre le champ de nom. */
public final class ElevatorClient {

    private ElevatorClient() {}

    public static void register() {
        // The screen change is queued through client.execute, so it runs on the client's main
        // thread.
        ClientPlayNetworking.registerGlobalReceiver(ElevatorNet.Open.TYPE, (payload, context) ->
            context.client().execute(() ->
                context.client().setScreenAndShow(new ElevatorNameScreen(payload.pos(), payload.name()))));
    }
}
