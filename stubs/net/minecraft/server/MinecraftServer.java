// Plain stand-in for the game (net.minecraft.server.MinecraftServer), not the real thing.
package net.minecraft.server;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.client.networking.v1.ClientLoginNetworking;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerLoginConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerLoginNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerLoginPacketListenerImpl;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.LevelResource;

/**
 * The server: its folder, levels, players, tick count, game rules, op levels and command dispatcher.
 * The game's part is start / join / leave / tick / stop / runCommand; everything runs on the
 * caller's thread.
 */
public class MinecraftServer {
    /** The enchantment registry, filled from the data at start (kept once loaded: the data do not change). */
    private static final Registry<Enchantment> ENCHANTMENTS = BuiltInRegistries.registry(Registries.ENCHANTMENT);
    private final Path folder;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final GameRules gameRules = new GameRules();
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final RecipeManager recipeManager = new RecipeManager();
    private final Map<UUID, Integer> permissionLevels = new HashMap<>();
    private final Map<String, Component> loginRefusals = new HashMap<>();
    private final LevelData.RespawnData respawnData = new LevelData.RespawnData(Level.OVERWORLD, new BlockPos(0, 0, 0), 0.0F, 0.0F);
    private long tickCount;

    protected MinecraftServer(Path folder) {
        this.folder = folder.toAbsolutePath();
    }

    /** Makes the levels, loads the data, builds the commands, firing the lifecycle events. */
    public static MinecraftServer start(Path folder) {
        MinecraftServer server = new MinecraftServer(folder);
        try {
            Files.createDirectories(server.getWorldPath(LevelResource.ROOT));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            server.levels.put(key, new ServerLevel(server, key));
        }
        server.readLevelData();
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
        server.loadRecipes();
        ResourceManagerHelper.get(PackType.SERVER_DATA).reload(new ResourceManager());
        CommandRegistrationCallback.EVENT.invoker().register(server.dispatcher,
                new CommandBuildContext(), Commands.CommandSelection.DEDICATED);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        return server;
    }

    /**
     * A player connects, with or without the mod on its client. The login queries run first; if
     * the player is refused there, returns null (see {@link #loginRefusal}).
     */
    public ServerPlayer join(String name, boolean withMod) {
        return join(name, withMod, FabricLoader.getInstance());
    }

    /** A player connects with the mod on a client whose installed mods are these (id to version). */
    public ServerPlayer join(String name, Map<String, String> clientMods) {
        return join(name, true, new FabricLoader(clientMods));
    }

    private ServerPlayer join(String name, boolean withMod, FabricLoader clientMods) {
        ServerLevel level = overworld();
        ServerPlayer player = new ServerPlayer(this, level, name);
        player.setModClient(withMod);
        ServerLoginPacketListenerImpl login = new ServerLoginPacketListenerImpl();
        if (!login(player, login, clientMods)) {
            loginRefusals.put(name, login.disconnectReason());
            if (player.hasModClient()) {
                // The refused client shows why; from then on getInstance is that client.
                Minecraft.forPlayer(player).setScreen(new DisconnectedScreen(null,
                        Component.translatable("connect.failed"), login.disconnectReason()));
            }
            return null;
        }
        loginRefusals.remove(name);
        readOpLevel(player);
        // Its saved data when it has played here before (playerdata/<uuid>.dat), else the world spawn.
        if (!playerList.load(player)) {
            BlockPos spawn = respawnData.pos();
            player.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, respawnData.yaw(), respawnData.pitch());
        }
        player.level().addNewPlayer(player);
        playerList.add(player);
        PacketSender sender = (channel, buf) -> player.received().add("[payload] " + channel);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, sender, this);
        return player;
    }

    /** ops.json in the server's folder, as the game keeps it: [{"name": ..., "level": ...}], read at join. */
    private void readOpLevel(ServerPlayer player) {
        Path ops = folder.resolve("ops.json");
        if (!Files.exists(ops)) return;
        try (Reader reader = Files.newBufferedReader(ops)) {
            for (var entry : JsonParser.parseReader(reader).getAsJsonArray()) {
                var op = entry.getAsJsonObject();
                if (op.get("name").getAsString().equals(player.getName().getString())) {
                    setPermissionLevel(player, op.has("level") ? op.get("level").getAsInt() : 4);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The login phase: each query goes to the client's receiver, its answer to the server's. */
    private boolean login(ServerPlayer player, ServerLoginPacketListenerImpl handler, FabricLoader clientMods) {
        Deque<Map.Entry<Identifier, FriendlyByteBuf>> queries = new ArrayDeque<>();
        List<CompletableFuture<?>> waits = new ArrayList<>();
        PacketSender sender = (channel, buf) -> queries.add(Map.entry(channel, buf));
        ServerLoginNetworking.LoginSynchronizer synchronizer = waits::add;
        ServerLoginConnectionEvents.QUERY_START.invoker().onLoginStart(handler, this, sender, synchronizer);
        while (!queries.isEmpty() && handler.disconnectReason() == null) {
            Map.Entry<Identifier, FriendlyByteBuf> query = queries.poll();
            ClientLoginNetworking.LoginQueryRequestHandler client =
                    player.hasModClient() ? ClientLoginNetworking.receiver(query.getKey()) : null;
            FriendlyByteBuf answer = null;
            List<Runnable> afterSend = new ArrayList<>();
            if (client != null) {
                Minecraft minecraft = Minecraft.forPlayer(player);
                FriendlyByteBuf buf = query.getValue();
                answer = clientMods.run(() -> client.receive(minecraft, minecraft.getConnection(), buf, afterSend::add).join());
            }
            ServerLoginNetworking.LoginQueryResponseHandler server = ServerLoginNetworking.receiver(query.getKey());
            if (server != null) {
                server.receive(this, handler, answer != null, answer, synchronizer, sender);
            }
            afterSend.forEach(Runnable::run);
        }
        for (CompletableFuture<?> wait : waits) {
            wait.join();
        }
        return handler.disconnectReason() == null;
    }

    /**
     * The data packs: every data/<namespace>/recipe/<path>.json, enchantment/<path>.json and
     * tags/block/<path>.json on the classpath, after the game's own enchantments.
     */
    private void loadRecipes() {
        Enchantments.bootstrap(ENCHANTMENTS);
        try {
            for (URL url : Collections.list(MinecraftServer.class.getClassLoader().getResources("data"))) {
                URI uri = url.toURI();
                if (uri.getScheme().equals("jar")) {
                    try (FileSystem jar = FileSystems.newFileSystem(uri, Map.of())) {
                        loadRecipes(jar.getPath("data"));
                    }
                } else {
                    loadRecipes(Path.of(uri));
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot read the data packs", e);
        }
    }

    private void loadRecipes(Path data) throws IOException {
        try (Stream<Path> files = Files.walk(data)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
                Path relative = data.relativize(file);
                if (relative.getNameCount() < 3) continue;
                String kind = relative.getName(1).toString();
                boolean blockTag = kind.equals("tags") && relative.getNameCount() > 3 && relative.getName(2).toString().equals("block");
                if (!kind.equals("recipe") && !kind.equals("enchantment") && !blockTag) continue;
                String path = relative.subpath(blockTag ? 3 : 2, relative.getNameCount()).toString().replace('\\', '/');
                Identifier id = Identifier.fromNamespaceAndPath(relative.getName(0).toString(),
                        path.substring(0, path.length() - ".json".length()));
                try (Reader reader = Files.newBufferedReader(file)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    if (blockTag) addToBlockTag(id, json);
                    else if (kind.equals("recipe")) recipeManager.addFromJson(id, json);
                    else if (!ENCHANTMENTS.containsKey(id)) Registry.register(ENCHANTMENTS, id, enchantment(json));
                }
            }
        }
    }

    /** A block tag file: the blocks its values name join the tag, beside those the tag already holds. */
    private static void addToBlockTag(Identifier id, JsonObject json) {
        TagKey<Block> tag = TagKey.create(Registries.BLOCK, id);
        for (JsonElement value : json.getAsJsonArray("values")) {
            BuiltInRegistries.BLOCK.getOptional(Identifier.parse(value.getAsString())).ifPresent(tag::add);
        }
    }

    /** An enchantment file: description ({"translate": key} or text), supported item ids, max level, anvil cost. */
    private static Enchantment enchantment(JsonObject json) {
        JsonElement description = json.get("description");
        Component name = description.isJsonObject() && description.getAsJsonObject().has("translate")
                ? Component.translatable(description.getAsJsonObject().get("translate").getAsString())
                : Component.literal(description.isJsonObject()
                        ? description.getAsJsonObject().get("text").getAsString() : description.getAsString());
        Set<Identifier> items = new LinkedHashSet<>();
        for (JsonElement item : json.getAsJsonArray("supported_items")) {
            items.add(Identifier.parse(item.getAsString()));
        }
        return new Enchantment(name, items, json.get("max_level").getAsInt(), json.get("anvil_cost").getAsInt());
    }

    /** Why the last login under that name was refused, or null if it was not. */
    public Component loginRefusal(String name) {
        return loginRefusals.get(name);
    }

    /** The player leaves: DISCONNECT on the server, then on its client if it has the mod; its file is written. */
    public void leave(ServerPlayer player) {
        if (!playerList.getPlayers().contains(player)) {
            return;
        }
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, this);
        if (player.hasModClient()) {
            Minecraft previous = Minecraft.getInstance();
            Minecraft client = Minecraft.forPlayer(player);
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(client.getConnection(), client);
            if (previous != null && previous != client) {
                Minecraft.forPlayer(previous.serverPlayer());
            }
        }
        playerList.save(player);
        playerList.remove(player);
        player.level().removePlayer(player);
    }

    /** One server tick: START, each level between the world tick events, each player, END, count + 1. */
    public void tick() {
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(this);
        for (ServerLevel level : levels.values()) {
            ServerTickEvents.START_WORLD_TICK.invoker().onStartTick(level);
            level.tick();
            ServerTickEvents.END_WORLD_TICK.invoker().onEndTick(level);
        }
        for (ServerPlayer player : playerList.getPlayers()) {
            player.tick();
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        tickCount++;
    }

    /** SERVER_STOPPING, every player leaves (its file written), the levels' chunks are saved, SERVER_STOPPED. */
    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) {
            leave(player);
        }
        saveAllChunks(false, true, true);
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }

    /**
     * Runs a command line (without the leading /) as that player. Bad input becomes a red chat
     * message to the player, as in the game; returns the command's result, 0 on bad input.
     */
    public int runCommand(ServerPlayer player, String line) {
        try {
            return dispatcher.execute(line, player.createCommandSourceStack());
        } catch (CommandSyntaxException e) {
            player.sendSystemMessage(Component.literal(e.getMessage()).withStyle(ChatFormatting.RED));
            return 0;
        }
    }

    /** Sets a player's permission (op) level, 0 to 4; 0 by default. */
    public void setPermissionLevel(ServerPlayer player, int level) {
        permissionLevels.put(player.getUUID(), level);
    }

    /** The permission (op) level of that player, 0 if none was set. */
    public int getPermissionLevel(UUID player) {
        return permissionLevels.getOrDefault(player, 0);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.values().iterator().next();
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public long getTickCount() {
        return tickCount;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    /** The world spawn, where players join. */
    public LevelData.RespawnData getRespawnData() {
        return respawnData;
    }

    public ServerLevel findRespawnDimension() {
        ServerLevel level = getLevel(respawnData.dimension());
        return level != null ? level : overworld();
    }

    /** The server's folder (the one given to start). */
    public Path getServerDirectory() {
        return folder;
    }

    /** The world folder is world/ in the server's folder; player data in its playerdata/. */
    public Path getWorldPath(LevelResource resource) {
        Path world = folder.resolve("world");
        return resource == LevelResource.PLAYER_DATA_DIR ? world.resolve("playerdata") : world;
    }

    /**
     * Writes each level's chunks to its region files (see {@link net.minecraft.server.level.ServerChunkCache#save}),
     * and the world's game time to level.dat (Data.Time), as the game keeps it.
     */
    public boolean saveAllChunks(boolean suppressLogs, boolean flush, boolean force) {
        for (ServerLevel level : levels.values()) {
            level.getChunkSource().save(flush);
        }
        CompoundTag data = new CompoundTag();
        data.putLong("Time", overworld().getGameTime());
        CompoundTag root = new CompoundTag();
        root.put("Data", data);
        try {
            NbtIo.writeCompressed(root, levelDat());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return true;
    }

    private Path levelDat() {
        return getWorldPath(LevelResource.ROOT).resolve("level.dat");
    }

    /** The world's game time from level.dat, when the world was saved before; every level runs on it. */
    private void readLevelData() {
        if (!Files.isRegularFile(levelDat())) return;
        try {
            long time = NbtIo.readCompressed(levelDat(), NbtAccounter.unlimitedHeap()).getCompoundOrEmpty("Data").getLongOr("Time", 0L);
            for (ServerLevel level : levels.values()) {
                level.setGameTime(time);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The server thread is the caller's: the task runs at once. */
    public void execute(Runnable task) {
        task.run();
    }
}
