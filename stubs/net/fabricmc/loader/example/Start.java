// Plain stand-in for Fabric's loader and the game's start (net.fabricmc.loader.example.Start), not the real thing.
package net.fabricmc.loader.example;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.launch.GameClassLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Loads the mod's entrypoints from fabric.mod.json, starts a server in a folder (run/, or
 * --dir=...), joins the players named on the command line (default "Joueur") with the mod on
 * their client ("Name@" without it, "Name@id=version,..." with these client mods), ticks 20 times
 * a second and runs each line of standard input as a command ("/cmd" for the first player,
 * "Name: /cmd" for another), printing what each player receives.
 * The server stops at end of input. Everything runs inside {@link GameClassLoader}, which applies the mixins.
 */
public final class Start {
    private final MinecraftServer server;
    private final Map<String, ServerPlayer> players = new LinkedHashMap<>();
    private final Map<ServerPlayer, Integer> printed = new IdentityHashMap<>();
    private final Map<ServerPlayer, Screen> screens = new IdentityHashMap<>();

    private Start(MinecraftServer server) {
        this.server = server;
    }

    public static void main(String[] args) throws Exception {
        ClassLoader game = GameClassLoader.get();
        if (Start.class.getClassLoader() != game) {
            // As the game's loader does: run inside the loader that applies the mixins.
            Thread.currentThread().setContextClassLoader(game);
            Class.forName(Start.class.getName(), true, game).getMethod("main", String[].class).invoke(null, (Object) args);
            return;
        }
        Path dir = Path.of("run");
        List<String> names = new ArrayList<>();
        for (String arg : args) {
            if (arg.startsWith("--dir=")) dir = Path.of(arg.substring("--dir=".length()));
            else names.add(arg);
        }
        if (names.isEmpty()) names.add("Joueur");

        initializeMods();

        ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor(r -> new Thread(r, "Server thread"));
        Path folder = dir;
        Start start = thread.submit(() -> new Start(MinecraftServer.start(folder))).get();
        thread.submit(() -> {
            for (String name : names) start.join(name);
            start.flush();
        }).get();
        thread.scheduleAtFixedRate(start::tick, 50, 50, TimeUnit.MILLISECONDS);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String text = line.strip();
            if (text.isEmpty()) continue;
            thread.submit(() -> start.command(text)).get();
        }
        thread.submit(() -> {
            start.server.stop();
            start.flush();
        }).get();
        thread.shutdownNow();
    }

    /** Creates the "main" and "client" entrypoints named in fabric.mod.json and calls them, as the loader does once. */
    public static void initializeMods() throws Exception {
        JsonObject entrypoints = readModJson().getAsJsonObject("entrypoints");
        for (JsonElement e : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) Class.forName(e.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
        }
        for (JsonElement e : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) Class.forName(e.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();
        }
    }

    private static JsonObject readModJson() throws Exception {
        try (InputStream in = Start.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            if (in == null) throw new IllegalStateException("fabric.mod.json is not on the classpath");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** "Name" joins with the mod; "Name@" without it; "Name@id=version,..." with the mod and these client mods. */
    private void join(String arg) {
        int at = arg.indexOf('@');
        String name = at < 0 ? arg : arg.substring(0, at);
        Map<String, String> mods = new LinkedHashMap<>();
        if (at >= 0) {
            for (String mod : arg.substring(at + 1).split(",")) {
                if (mod.contains("=")) mods.put(mod.substring(0, mod.indexOf('=')), mod.substring(mod.indexOf('=') + 1));
            }
        }
        ServerPlayer player = at < 0 ? server.join(name, true) : mods.isEmpty() ? server.join(name, false) : server.join(name, mods);
        if (player == null) {
            System.out.println(name + " [disconnect] " + server.loginRefusal(name).getString());
        } else {
            players.put(name, player);
        }
    }

    private void tick() {
        try {
            server.tick();
            for (ServerPlayer player : players.values()) {
                if (server.getPlayerList().getPlayers().contains(player)) Minecraft.forPlayer(player).tick();
            }
            flush();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /** "/cmd" runs as the first player, "Name: /cmd" as that player. */
    private void command(String line) {
        String name = players.keySet().stream().findFirst().orElse(null);
        String command = line;
        int colon = line.indexOf(':');
        if (colon > 0 && !line.startsWith("/")) {
            name = line.substring(0, colon).strip();
            command = line.substring(colon + 1).strip();
        }
        ServerPlayer player = name == null ? null : players.get(name);
        if (player == null) {
            System.out.println("? no player named " + name);
            return;
        }
        try {
            // The player's client runs its own commands and sends the others to the server.
            Minecraft.forPlayer(player).getConnection().sendCommand(command.startsWith("/") ? command.substring(1) : command);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        flush();
    }

    /** Prints each player's new received() lines, and the screen its client newly opened. */
    private void flush() {
        for (Map.Entry<String, ServerPlayer> e : players.entrySet()) {
            ServerPlayer player = e.getValue();
            List<String> received = player.received();
            int from = printed.getOrDefault(player, 0);
            for (int i = from; i < received.size(); i++) {
                System.out.println(e.getKey() + " " + received.get(i));
            }
            printed.put(player, received.size());

            Minecraft client = Minecraft.forPlayer(player);
            Screen screen = client.screen();
            if (screen != null && screen != screens.get(player)) {
                System.out.println(e.getKey() + " [screen] " + screen.getClass().getSimpleName() + ": "
                        + String.join(" | ", client.drawScreen()));
            }
            screens.put(player, screen);
        }
        System.out.flush();
    }
}
