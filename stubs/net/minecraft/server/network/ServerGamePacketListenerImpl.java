// Plain stand-in for the game (net.minecraft.server.network.ServerGamePacketListenerImpl), not the real thing.
package net.minecraft.server.network;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundRecipeBookAddPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ServerboundRenameItemPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AnvilMenu;

/**
 * A player's play connection. There is no wire: titles and subtitles sent through it land in the
 * player's received() log; recipe book additions and player list updates go to the player's client
 * if it has one (with the mod); other packets have nothing to show.
 */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final MinecraftServer server;
    private boolean disconnected;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public void send(Packet<?> packet) {
        if (packet instanceof ClientboundSetTitleTextPacket title) {
            player.received().add("[title] " + title.text().getString());
        } else if (packet instanceof ClientboundSetSubtitleTextPacket subtitle) {
            player.received().add("[subtitle] " + subtitle.text().getString());
        } else if (packet instanceof ClientboundRecipeBookAddPacket recipes) {
            toClient(client -> client.handleRecipeBookAdd(recipes));
        } else if (packet instanceof ClientboundPlayerInfoUpdatePacket info) {
            toClient(client -> client.handlePlayerInfoUpdate(info));
        }
    }

    /** Hands a packet to the player's client, when it has the mod; the current client stays current. */
    private void toClient(Consumer<ClientPacketListener> handler) {
        if (!player.hasModClient()) return;
        Minecraft previous = Minecraft.getInstance();
        try {
            handler.accept(Minecraft.forPlayer(player).getConnection());
        } finally {
            if (previous != null) Minecraft.forPlayer(previous.serverPlayer());
        }
    }

    /** The name typed in the anvil: the open anvil menu takes it. */
    public void handleRenameItem(ServerboundRenameItemPacket packet) {
        if (player.containerMenu instanceof AnvilMenu anvil && anvil.stillValid(player)) {
            anvil.setItemName(packet.name());
        }
    }

    /** Moves the player in its level, facing the given way. */
    public void teleport(double x, double y, double z, float yRot, float xRot) {
        player.snapTo(x, y, z, yRot, xRot);
    }

    /** Ends the connection: the reason is logged and the player leaves the server. */
    public void disconnect(Component reason) {
        if (disconnected) return;
        disconnected = true;
        player.received().add("[disconnect] " + reason.getString());
        server.leave(player);
    }
}
