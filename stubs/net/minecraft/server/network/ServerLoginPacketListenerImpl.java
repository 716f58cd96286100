// Plain stand-in for the game (net.minecraft.server.network.ServerLoginPacketListenerImpl), not the real thing.
package net.minecraft.server.network;

import net.minecraft.network.chat.Component;

/** The login phase of one connecting player: it only remembers why it was refused, if it was. */
public class ServerLoginPacketListenerImpl {
    private Component disconnectReason;

    public void disconnect(Component reason) {
        if (disconnectReason == null) {
            disconnectReason = reason;
        }
    }

    /** Why the login was refused, or null while it goes on. */
    public Component disconnectReason() {
        return disconnectReason;
    }
}
