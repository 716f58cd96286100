// Plain stand-in for the game (net.minecraft.server.players.PlayerList), not the real thing.
package net.minecraft.server.players;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.Util;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;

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

    /**
     * Writes the player to playerdata/<uuid>.dat (the previous file kept as .dat_old), as the game
     * does when the player leaves and when the server stops.
     */
    public void save(ServerPlayer player) {
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, server.registryAccess());
        player.saveWithoutId(output);
        CompoundTag tag = NbtUtils.addCurrentDataVersion(output.buildResult());
        Path dir = server.getWorldPath(LevelResource.PLAYER_DATA_DIR);
        try {
            Files.createDirectories(dir);
            Path tmp = Files.createTempFile(dir, player.getStringUUID() + "-", ".dat");
            NbtIo.writeCompressed(tag, tmp);
            Util.safeReplaceFile(dir.resolve(player.getStringUUID() + ".dat"), tmp, dir.resolve(player.getStringUUID() + ".dat_old"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Reads the player's saved data back into it, in the level of its saved dimension, as the game
     * does when a player joins; false when there is none (the player starts at the world spawn).
     */
    public boolean load(ServerPlayer player) {
        Optional<CompoundTag> tag = loadPlayerData(new NameAndId(player.getUUID(), player.getGameProfile().name()));
        if (tag.isEmpty()) return false;
        ValueInput input = TagValueInput.create(ProblemReporter.DISCARDING, server.registryAccess(), tag.get());
        player.load(input);
        input.getString("Dimension").map(Identifier::tryParse)
                .map(id -> server.getLevel(ResourceKey.create(Registries.DIMENSION, id)))
                .ifPresent(player::setServerLevel);
        return true;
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
