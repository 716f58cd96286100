// Plain stand-in for the game (net.minecraft.server.players.PlayerList), not the real thing.
package net.minecraft.server.players;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

/** The players online, in join order. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) {
            if (p.getUUID().equals(id)) return p;
        }
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) {
            if (p.getName().getString().equalsIgnoreCase(name)) return p;
        }
        return null;
    }

    public void broadcastAll(Packet<?> packet) {
        for (ServerPlayer p : players) {
            p.connection.send(packet);
        }
    }

    /** The saved data of that player: playerdata/<uuid>.dat in the world folder, if there is one. */
    public Optional<CompoundTag> loadPlayerData(NameAndId player) {
        Path file = server.getWorldPath(LevelResource.PLAYER_DATA_DIR).resolve(player.id() + ".dat");
        if (!Files.isRegularFile(file)) return Optional.empty();
        try {
            return Optional.of(NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()));
        } catch (IOException e) {
            return Optional.empty();
        }
    }

    /** Stand-in hook for {@link MinecraftServer#join}. */
    public void add(ServerPlayer player) {
        players.add(player);
    }

    /** Stand-in hook for {@link MinecraftServer#leave}. */
    public void remove(ServerPlayer player) {
        players.remove(player);
    }
}
