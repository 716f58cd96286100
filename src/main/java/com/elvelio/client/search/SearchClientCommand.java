package com.elvelio.client.search;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Client-side {@code /chercher <objet>} with TAB auto-completion over the
 * items' display names.
 * <p>
 * The typed name is resolved on the client, then {@code /chercherid <namespaced_id> <radius>}
 * is sent to the server.
 */
public final class SearchClientCommand {
    /** Default scan radius. */
    private static final int DEFAULT_RADIUS = 64;

    /**
     * Bounds for a radius typed after the name; "coffre 500" is clamped to 128 and "coffre 3" to
     * 8.
     */
    private static final int MIN_RADIUS = 8;
    private static final int MAX_RADIUS = 128;

    /**
     * Caps how many names TAB offers, so a short query does not flood the list.
     */
    private static final int MAX_SUGGESTIONS = 40;

    private SearchClientCommand() {}

    public static void register() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
                dispatcher.register(ClientCommands.literal("chercher")
                        .then(ClientCommands.argument("objet", StringArgumentType.greedyString())
                                .suggests(SearchClientCommand::suggest)
                                .executes(SearchClientCommand::run))));
    }

    /**
     * name is the display name shown to the player; key is its normalized form, used for every
     * match.
     */
    private record Named(Item item, String name, String key) {}

    /** Every non-air item paired with its current-locale display name. */
    private static List<Named> all() {
        List<Named> all = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            if (item == Items.AIR) {
                continue;
            }
            // Names are read in the current locale on every call, so a language change takes
            // effect at once.
            String name = new ItemStack(item).getHoverName().getString();
            all.add(new Named(item, name, normalize(name)));
        }
        return all;
    }

    /**
     * Lowercases, strips combining marks (so "gelée" matches "gelee"), turns
     * the typographic apostrophe into a plain one and collapses whitespace.
     */
    static String normalize(String text) {
        // NFD splits "é" into "e" plus a combining accent, and \p{M} then drops the accent.
        String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return decomposed.replace('’', '\'').toLowerCase(Locale.ROOT).trim().replaceAll("\\s+", " ");
    }

    private static CompletableFuture<Suggestions> suggest(
            CommandContext<FabricClientCommandSource> ctx, SuggestionsBuilder builder) {
        // The argument is greedy, so this is the whole typed text. An empty text is contained in
        // every key, so all names are offered, shortest first.
        String typed = normalize(builder.getRemaining());
        // Several items can share a display name, so names are deduplicated before the limit is
        // applied.
        all().stream()
                .filter(n -> n.key().contains(typed))
                // Names starting with what was typed first, then shorter names.
                .sorted(Comparator.<Named, Boolean>comparing(n -> !n.key().startsWith(typed))
                        .thenComparingInt(n -> n.name().length()))
                .map(Named::name)
                .distinct()
                .limit(MAX_SUGGESTIONS)
                .forEach(builder::suggest);
        return builder.buildFuture();
    }

    private static int run(CommandContext<FabricClientCommandSource> ctx) {
        FabricClientCommandSource src = ctx.getSource();
        String query = StringArgumentType.getString(ctx, "objet").trim();
        int radius = DEFAULT_RADIUS;

        List<Named> found = resolve(query);
        // A trailing number is the radius ("chercher coffre 96"), used when
        // the whole text does not name an item.
        int space = query.lastIndexOf(' ');
        // The number is only tried after the full text fails, so a name ending in digits still
        // wins. space > 0 requires a name before it, and \d{1,3} keeps parseInt in range.
        if (found.isEmpty() && space > 0 && query.substring(space + 1).matches("\\d{1,3}")) {
            // With "coffre 96" the radius becomes 96 and the query becomes "coffre".
            radius = Math.clamp(Integer.parseInt(query.substring(space + 1)), MIN_RADIUS, MAX_RADIUS);
            query = query.substring(0, space).trim();
            found = resolve(query);
        }

        if (found.isEmpty()) {
            src.sendError(Component.literal("Aucun objet ne s'appelle « " + query + " »."));
            return 0;
        }
        // Up to six candidates are listed, and "…" is added when there are more.
        if (found.size() > 1) {
            StringBuilder names = new StringBuilder();
            for (int i = 0; i < Math.min(6, found.size()); i++) {
                names.append(i == 0 ? "" : ", ").append(found.get(i).name());
            }
            src.sendError(Component.literal("Plusieurs objets possibles : " + names
                    + (found.size() > 6 ? "…" : "") + ". Précise le nom (Tab pour compléter)."));
            return 0;
        }

        ClientPacketListener connection = src.getClient().getConnection();
        // A null connection means not connected; nothing is sent and the command reports failure.
        if (connection == null) {
            return 0;
        }
        // This sends for example "chercherid minecraft:chest 96", using the full namespaced id.
        connection.sendCommand("chercherid "
                + BuiltInRegistries.ITEM.getKey(found.getFirst().item()) + " " + radius);
        return 1;
    }

    /**
     * Resolves the query to items: a namespaced id, else exact, prefix, then
     * substring matches on the normalized names.
     */
    private static List<Named> resolve(String query) {
        List<Named> all = all();
        // "minecraft:chest" style ids are accepted too.
        Identifier id = Identifier.tryParse(query.toLowerCase(Locale.ROOT));
        if (id != null) {
            Optional<Item> item = BuiltInRegistries.ITEM.getOptional(id);
            if (item.isPresent() && item.get() != Items.AIR) {
                // For an id match, the raw query stands as both name and key.
                return List.of(new Named(item.get(), query, query));
            }
        }
        String key = normalize(query);
        // An empty key would prefix-match every item.
        if (key.isEmpty()) {
            return List.of();
        }
        // A name Tab just completed resolves exactly, not as ambiguous.
        List<Named> exact = all.stream().filter(n -> n.key().equals(key)).toList();
        if (!exact.isEmpty()) {
            // Only the first exact match in registry order is kept, so two items sharing a name
            // still resolve.
            return List.of(exact.getFirst());
        }
        List<Named> prefix = all.stream().filter(n -> n.key().startsWith(key)).toList();
        if (!prefix.isEmpty()) {
            // Several prefix matches are returned as they are, so run reports them as ambiguous.
            return prefix;
        }
        return all.stream().filter(n -> n.key().contains(key)).toList();
    }
}
