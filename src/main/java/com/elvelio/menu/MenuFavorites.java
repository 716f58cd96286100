package com.elvelio.menu;

import com.elvelio.commands.ModCommands;
import com.elvelio.data.PlayerStore;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import net.minecraft.server.level.ServerPlayer;

/**
 * Per-player "quick slots" of the game menu: four teleport shortcuts bound to a
 * destination, stored as compact tokens in {@link PlayerStore}:
 *
 * <ul>
 *   <li>{@code ""} → empty slot</li>
 *   <li>{@code "spawn"} / {@code "back"} → those teleports</li>
 *   <li>{@code "home:<name>"} → a home</li>
 *   <li>{@code "warp:<name>"} → a warp</li>
 * </ul>
 *
 * The setter re-checks the token, so bad input can never become a command later.
 */
public final class MenuFavorites {
    public static final int SLOTS = 4;

    /**
     * A home or warp name has 1–32 of these characters, so the longest token ("home:" plus 32) is
     * 37 chars. That fits the 40-char favorites field in MenuNet.Data.
     */
    private static final Pattern VALID =
            Pattern.compile("spawn|back|(home|warp):[A-Za-z0-9_.+-]{1,32}");

    private MenuFavorites() {}

    public static List<String> of(ServerPlayer player) {
        // The clone keeps callers from writing through into the stored array. The list itself is
        // fixed-size.
        return Arrays.asList(PlayerStore.get(player.getUUID()).favorites.clone());
    }

    /** Bind {@code value} (a token or "" to clear) to 1-based {@code slot}. */
    public static void set(ServerPlayer player, int slot, String value) {
        // An empty value clears the slot. Anything else must be a full valid token, or the call
        // does nothing.
        if (slot < 1 || slot > SLOTS || (!value.isEmpty() && !VALID.matcher(value).matches())) return;
        PlayerStore.get(player.getUUID()).favorites[slot - 1] = value;
        PlayerStore.save();
    }

    /** Run the destination of 1-based {@code slot}, if any. */
    public static void run(ServerPlayer player, int slot) {
        if (slot < 1 || slot > SLOTS) return;
        String fav = PlayerStore.get(player.getUUID()).favorites[slot - 1];
        // Stored tokens are checked again before they are turned into a teleport.
        if (!VALID.matcher(fav).matches()) return; // also rejects "" (empty slot)
        switch (fav) {
            case "spawn" -> ModCommands.spawn(player);
            case "back" -> ModCommands.back(player);
            default -> {
                String name = fav.substring(5); // "home:" / "warp:" are both 5 chars
                if (fav.startsWith("home:")) ModCommands.goHome(player, name);
                else ModCommands.goWarp(player, name);
            }
        }
    }
}
