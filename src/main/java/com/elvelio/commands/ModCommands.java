/*
 * Registers every chat command of the mod through Fabric's command registration callback and
 * routes each one to a handler in this class or in a store or manager class. Most commands follow
 * one path: a private handler takes the command context, resolves the calling player with
 * player(), and then calls a public method that takes only a ServerPlayer, so the same action can
 * run without a command context. Replies go through the two feedback overloads: one answers the
 * command source, the other sends a system message straight to a player. PlayerStore holds the
 * per-player data (homes, statistics, last-seen time) that several commands read, and
 * TOP_CATEGORIES drives both the /top suggestions and its ranking.
 */
package com.elvelio.commands;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.elvelio.afk.AfkManager;
import com.elvelio.data.PlayerStore;
import com.elvelio.enchant.ThreeByThreeLogic;
import com.elvelio.ender.EnderLogic;
import com.elvelio.grave.GraveStore;
import com.elvelio.invsee.InvseeLogic;
import com.elvelio.menu.MenuNet;
import com.elvelio.pog.Pog;
import com.elvelio.pog.PogPurge;
import com.elvelio.registry.ModBlocks;
import com.elvelio.registry.ModItems;
import com.elvelio.spawner.Souls;
import com.elvelio.tp.TeleportManager;
import com.elvelio.tp.TeleportWarmup;
import com.elvelio.trade.TradeManager;
import com.elvelio.undo.BlastHistory;
import com.elvelio.util.Loc;
import com.elvelio.warp.WarpStore;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.ToLongFunction;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.item.ItemArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelData;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

/** Toutes les commandes joueurs du mod. */
public final class ModCommands {
    /**
     * Holds only static members, so nothing ever needs an instance.
     */
    private ModCommands() {}

    /**
     * Only adds a listener; the commands exist once Fabric fires the callback. A bare literal's
     * executes handles the command without arguments, and each then() branch handles one argument
     * form. Handlers return 1 even when nothing happened, except the paths that explicitly return
     * 0.
     */
    public static void register() {
        // The second lambda parameter is the command build context, which ItemArgument needs to
        // resolve item ids for /find and /chercherid.
        CommandRegistrationCallback.EVENT.register((dispatcher, registry, env) -> {

            // ===== Téléportation =====
            dispatcher.register(literal("tpa")
                    .then(argument("joueur", StringArgumentType.word()).suggests(ModCommands::suggestPlayers)
                    .executes(ctx -> askTeleport(ctx, false))));

            // Same flow as /tpa. The only difference is here=true, which askTeleport forwards
            // unchanged to TeleportManager.request.
            dispatcher.register(literal("tpahere")
                    .then(argument("joueur", StringArgumentType.word()).suggests(ModCommands::suggestPlayers)
                    .executes(ctx -> askTeleport(ctx, true))));

            // Accept and deny take no argument and act on whatever request concerns the caller.
            // For a console source, player() has already reported the error and nothing else runs.
            dispatcher.register(literal("tpaccept").executes(ctx -> { ServerPlayer p = player(ctx); if (p != null) TeleportManager.accept(p); return 1; }));
            dispatcher.register(literal("tpdeny").executes(ctx -> { ServerPlayer p = player(ctx); if (p != null) TeleportManager.deny(p); return 1; }));

            // ===== Trade =====
            dispatcher.register(literal("trade")
                    .then(argument("joueur", StringArgumentType.word()).suggests(ModCommands::suggestPlayers)
                    .executes(ctx -> {
                        // A console caller stops here with the "players only" message.
                        ServerPlayer p = player(ctx);
                        // The target is looked up only when a caller exists, so a console source
                        // gets one error message, not two.
                        ServerPlayer t = p == null ? null : online(ctx, StringArgumentType.getString(ctx, "joueur"));
                        // The trade request starts only when both players resolved; online() has
                        // already explained a missing target.
                        if (p != null && t != null) TradeManager.request(p, t);
                        return 1;
                    })));

            dispatcher.register(literal("tradeaccept").executes(ctx -> { ServerPlayer p = player(ctx); if (p != null) TradeManager.accept(p); return 1; }));
            dispatcher.register(literal("tradedeny").executes(ctx -> { ServerPlayer p = player(ctx); if (p != null) TradeManager.deny(p); return 1; }));

            // ===== Stats & menu =====
            dispatcher.register(literal("stats").executes(ctx -> {
                ServerPlayer p = player(ctx);
                // Stats are always the caller's own, labelled with their current name.
                if (p != null) showStats(ctx.getSource(), p.getUUID(), p.getName().getString());
                return 1;
            }));

            // Sends the menu to the calling player through MenuNet.
            dispatcher.register(literal("menu").executes(ctx -> { ServerPlayer p = player(ctx); if (p != null) MenuNet.send(p); return 1; }));

            // ===== Homes =====
            dispatcher.register(literal("sethome")
                    .executes(ctx -> setHome(ctx, "home"))
                    .then(argument("nom", StringArgumentType.word())
                    .executes(ctx -> setHome(ctx, StringArgumentType.getString(ctx, "nom")))));

            // Without a name, goHomeOrList teleports to the home called "home" if one exists and
            // otherwise lists the player's homes.
            dispatcher.register(literal("home")
                    .executes(ctx -> goHomeOrList(ctx))
                    .then(argument("nom", StringArgumentType.word()).suggests(ModCommands::suggestHomes)
                    .executes(ctx -> goHome(ctx, StringArgumentType.getString(ctx, "nom")))));

            // Suggestions list only the caller's own home names; delHome reports an unknown name
            // itself.
            dispatcher.register(literal("delhome")
                    .then(argument("nom", StringArgumentType.word()).suggests(ModCommands::suggestHomes)
                    .executes(ctx -> delHome(ctx, StringArgumentType.getString(ctx, "nom")))));

            // Lists the caller's home names; see listHomes.
            dispatcher.register(literal("homes").executes(ModCommands::listHomes));

            // ===== Warps =====
            dispatcher.register(literal("warp")
                    .then(argument("nom", StringArgumentType.word()).suggests(ModCommands::suggestWarps)
                    .executes(ctx -> goWarp(ctx, StringArgumentType.getString(ctx, "nom")))));

            // The "/10" in this text is a literal. The limit itself is enforced where
            // WarpStore.set returns false.
            dispatcher.register(literal("warps").executes(ctx -> {
                if (WarpStore.count() == 0) feedback(ctx.getSource(), "Aucun warp pour l'instant.", ChatFormatting.GRAY);
                else feedback(ctx.getSource(), "Warps (" + WarpStore.count() + "/10) : " + String.join(", ", WarpStore.names()), ChatFormatting.GOLD);
                return 1;
            }));

            dispatcher.register(literal("setwarp")
                    .then(argument("nom", StringArgumentType.word()).executes(ctx -> {
                        // Warps are shared by all players, so only someone who passes isAdmin may
                        // create one.
                        ServerPlayer p = player(ctx);
                        // Returns 0 only for a source that is not a player.
                        if (p == null) return 0;
                        // The check runs inside the handler, not in requires(), so every player
                        // can see the command and a refused player gets a red message with result
                        // 1.
                        if (!isAdmin(p)) { feedback(ctx.getSource(), "Seul AdminServeur peut créer des warps.", ChatFormatting.RED); return 1; }
                        String name = StringArgumentType.getString(ctx, "nom");
                        // A false result from WarpStore.set is the only thing that triggers the
                        // limit message.
                        if (WarpStore.set(name, Loc.of(p)))
                            feedback(ctx.getSource(), "Warp « " + name + " » créé.", ChatFormatting.GREEN);
                        else
                            feedback(ctx.getSource(), "Limite de 10 warps atteinte.", ChatFormatting.RED);
                        return 1;
                    })));

            dispatcher.register(literal("delwarp")
                    .then(argument("nom", StringArgumentType.word()).suggests(ModCommands::suggestWarps)
                    .executes(ctx -> {
                        ServerPlayer p = player(ctx);
                        if (p == null) return 0;
                        // Deleting needs the same rights as creating.
                        if (!isAdmin(p)) { feedback(ctx.getSource(), "Seul AdminServeur peut supprimer des warps.", ChatFormatting.RED); return 1; }
                        String name = StringArgumentType.getString(ctx, "nom");
                        // The boolean from delete picks the message; both messages are shown in
                        // yellow.
                        feedback(ctx.getSource(), WarpStore.delete(name)
                                ? "Warp « " + name + " » supprimé." : "Warp « " + name + " » introuvable.", ChatFormatting.YELLOW);
                        return 1;
                    })));

            // ===== Ender chest / Spawn & back =====
            dispatcher.register(literal("enderchest").executes(ctx -> { ServerPlayer p = player(ctx); if (p != null) EnderLogic.open(p); return 1; }));
            // Lists the caller's graves, one chat line per entry from GraveStore.
            dispatcher.register(literal("dead").executes(ModCommands::listGraves));
            // Spawn and back both go through the warmup in TeleportWarmup.
            dispatcher.register(literal("spawn").executes(ModCommands::spawn));
            // /back adds its own cooldown check on top of the warmup.
            dispatcher.register(literal("back").executes(ModCommands::back));
            dispatcher.register(literal("afk")
                    .executes(ctx -> {
                        ServerPlayer p = player(ctx);
                        if (p != null) {
                            // A negative value is read as "no AFK timer running"; zero or more
                            // shows the countdown.
                            int left = AfkManager.minutesLeft(p.getUUID());
                            feedback(ctx.getSource(), left >= 0
                                    ? "AFK en cours : déconnexion dans " + left + " min. /afk off pour annuler."
                                    : "Usage : /afk <minutes> (déconnexion auto, annulée si tu bouges) ou /afk off", ChatFormatting.GRAY);
                        }
                        return 1;
                    })
                    .then(literal("off").executes(ctx -> { ServerPlayer p = player(ctx); if (p != null) AfkManager.cancel(p); return 1; }))
                    .then(argument("minutes", IntegerArgumentType.integer(1, AfkManager.MAX_MINUTES))
                    .executes(ctx -> { ServerPlayer p = player(ctx); if (p != null) AfkManager.start(p, IntegerArgumentType.getInteger(ctx, "minutes")); return 1; })));
            // Lists the other online players with distance and direction; see nearLines.
            dispatcher.register(literal("near").executes(ctx -> { ServerPlayer p = player(ctx); if (p != null) near(p); return 1; }));
            // Suggests every player ever recorded in PlayerStore, not only those online, because
            // /seen is meant for absent players.
            dispatcher.register(literal("seen")
                    .then(argument("joueur", StringArgumentType.word()).suggests(ModCommands::suggestKnownPlayers)
                    .executes(ctx -> seen(ctx.getSource(), StringArgumentType.getString(ctx, "joueur")))));
            // With no category, /top ranks by "blocs". The argument accepts any word; an unknown
            // one is reported by showTop, not by Brigadier.
            dispatcher.register(literal("top")
                    .executes(ctx -> showTop(ctx.getSource(), "blocs"))
                    .then(argument("categorie", StringArgumentType.word())
                    .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                            TOP_CATEGORIES.stream().map(TopCategory::id), builder))
                    .executes(ctx -> showTop(ctx.getSource(), StringArgumentType.getString(ctx, "categorie")))));

            // POG : /seepog et /removepog (gamemasters uniquement)
            dispatcher.register(literal("seepog")
                    .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                    .executes(ctx -> PogPurge.seePog(ctx.getSource())));
            // Limited to the gamemaster permission level like /seepog. PogPurge does the work and
            // supplies the result code.
            dispatcher.register(literal("removepog")
                    .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                    .executes(ctx -> PogPurge.removePog(ctx.getSource())));

            // /invsee <joueur> — voir l'inventaire d'un joueur (gamemasters)
            dispatcher.register(literal("invsee")
                    .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                    .then(argument("joueur", StringArgumentType.word()).suggests(ModCommands::suggestKnownPlayers)
                    .executes(ctx -> InvseeLogic.open(
                            ctx.getSource(), StringArgumentType.getString(ctx, "joueur")))));

            // /find <item> [rayon] — recherche de l'objet autour du joueur
            dispatcher.register(literal("find").requires(FindCommand::allowed)
                    .then(argument("objet", ItemArgument.item(registry))
                    .executes(ctx -> FindCommand.run(ctx.getSource(),
                            ItemArgument.getItem(ctx, "objet").item().value(), FindCommand.DEFAULT_RADIUS))
                    .then(argument("rayon", IntegerArgumentType.integer(8, FindCommand.MAX_RADIUS))
                    .executes(ctx -> FindCommand.run(ctx.getSource(),
                            ItemArgument.getItem(ctx, "objet").item().value(),
                            IntegerArgumentType.getInteger(ctx, "rayon"))))));

            // /chercherid <item> [rayon]
            dispatcher.register(literal("chercherid")
                    .then(argument("objet", ItemArgument.item(registry))
                    .executes(ctx -> SearchCommand.run(ctx.getSource(),
                            ItemArgument.getItem(ctx, "objet").item().value(), SearchCommand.DEFAULT_RADIUS))
                    .then(argument("rayon", IntegerArgumentType.integer(8, SearchCommand.MAX_RADIUS))
                    .executes(ctx -> SearchCommand.run(ctx.getSource(),
                            ItemArgument.getItem(ctx, "objet").item().value(),
                            IntegerArgumentType.getInteger(ctx, "rayon"))))));

            // /undo [joueur] — annule la dernière explosion des 5 dernières minutes
            dispatcher.register(literal("undo")
                    .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                    .executes(ctx -> undoBlast(ctx, null))
                    .then(argument("joueur", StringArgumentType.word()).suggests(ModCommands::suggestPlayers)
                    .executes(ctx -> undoBlast(ctx, StringArgumentType.getString(ctx, "joueur")))));

            // ===== Admin : items des blocs custom (gamemasters) =====
            dispatcher.register(literal("giveelevator")
                    .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                    .executes(ctx -> giveItem(ctx, new ItemStack(ModBlocks.ELEVATOR, 16))));

            // Each give command creates a new stack and hands it to giveItem, which drops it at
            // the player's feet when the inventory is full.
            dispatcher.register(literal("givespawner")
                    .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                    .executes(ctx -> giveItem(ctx, new ItemStack(ModBlocks.SOUL_SPAWNER))));
            // Gives one soul collector item.
            dispatcher.register(literal("givesoulcollector")
                    .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                    .executes(ctx -> giveItem(ctx, new ItemStack(ModItems.COLLECTEUR))));
            // The tier word goes through planterOf, where any unrecognized word falls back to the
            // iron planter.
            dispatcher.register(literal("giveplanter")
                    .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                    .then(argument("palier", StringArgumentType.word())
                    .executes(ctx -> giveItem(ctx, new ItemStack(planterOf(StringArgumentType.getString(ctx, "palier")))))));

            // Gives one magnet item.
            dispatcher.register(literal("giveaimant")
                    .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                    .executes(ctx -> giveItem(ctx, new ItemStack(ModItems.AIMANT))));
            // Gives one builder item.
            dispatcher.register(literal("givebatisseur")
                    .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                    .executes(ctx -> giveItem(ctx, new ItemStack(ModItems.BATISSEUR))));

            // /givesoul <mob> : âme du mob
            dispatcher.register(literal("givesoul").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                    .then(argument("mob", StringArgumentType.word()).executes(ctx -> {
                        // The mob argument is a single word.
                        String mob = StringArgumentType.getString(ctx, "mob");
                        // A bare id gets the "minecraft:" namespace, so "zombie" becomes
                        // "minecraft:zombie"; an id that already contains a colon is kept as
                        // typed.
                        String id = mob.contains(":") ? mob : "minecraft:" + mob;
                        // Souls.soul builds the soul stack for that entity id with a count of 1.
                        return giveItem(ctx, Souls.soul(id, 1));
                    })));

            // book3x3 may return a book with no stored enchantment if the server's enchantment
            // registry lacks the 3x3 key.
            dispatcher.register(literal("give3x3")
                    .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                    .executes(ctx -> giveItem(ctx, book3x3(ctx.getSource()))));

            // givepog / poglevel (admin).
            dispatcher.register(literal("givepog").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                    .executes(ctx -> giveItem(ctx, Pog.create())));
            // The level argument is bounded to 1..Pog.MAX_LEVEL by Brigadier.
            dispatcher.register(literal("poglevel").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                    .then(Commands.argument("niveau", IntegerArgumentType.integer(1, Pog.MAX_LEVEL))
                    .executes(ctx -> { ServerPlayer p = player(ctx); if (p == null) return 0;
                        // Works on the main-hand stack itself; no copy is made.
                        ItemStack hand = p.getMainHandItem();
                        if (!Pog.isPog(hand)) { feedback(ctx.getSource(), "Tiens une POG en main.", ChatFormatting.RED); return 1; }
                        // setLevel changes the held stack in place, which is why nothing is given
                        // back to the player.
                        Pog.setLevel(hand, IntegerArgumentType.getInteger(ctx, "niveau")); return 1; })));
        });
    }

    // ---------- Téléportation ----------

    private static int askTeleport(CommandContext<CommandSourceStack> ctx, boolean here) {
        // Shared by /tpa and /tpahere. It resolves both players the same way as /trade, so a
        // console source sees only one error.
        ServerPlayer p = player(ctx);
        ServerPlayer t = p == null ? null : online(ctx, StringArgumentType.getString(ctx, "joueur"));
        if (p != null && t != null) TeleportManager.request(p, t, here);
        return 1;
    }

    // ---------- Homes ----------

    private static int setHome(CommandContext<CommandSourceStack> ctx, String name) {
        // The context-taking overloads in this class all follow this shape: 0 for a non-player
        // source, otherwise delegate and return 1.
        ServerPlayer p = player(ctx);
        if (p == null) return 0;
        setHome(p, name);
        return 1;
    }

    /**
     * Entries are keyed by home name. Replacing an existing name is allowed even at the limit:
     * with 5 homes, /sethome base replaces "base" if it exists, while a sixth new name is refused.
     */
    public static void setHome(ServerPlayer p, String name) {
        PlayerStore.Entry d = PlayerStore.get(p.getUUID());
        if (!d.homes.containsKey(name) && d.homes.size() >= MAX_HOMES) {
            feedback(p, "Limite atteinte (" + MAX_HOMES + " homes). /delhome pour en libérer.", ChatFormatting.RED);
            return;
        }
        // The new location is written into the PlayerStore entry and saved right away, so the home
        // survives a restart.
        d.homes.put(name, Loc.of(p));
        PlayerStore.save();
        // The count shown is read after the put, so a new home shows 5/5 when it fills the last
        // slot.
        feedback(p, "Home « " + name + " » défini. (" + d.homes.size() + "/" + MAX_HOMES + ")", ChatFormatting.GREEN);
    }

    /**
     * This is the bare /home form.
     */
    private static int goHomeOrList(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer p = player(ctx);
        if (p == null) return 0;
        // Only the exact key "home" counts; a player whose homes all have other names gets the
        // list.
        if (PlayerStore.get(p.getUUID()).homes.containsKey("home")) return goHome(ctx, "home");
        return listHomes(ctx);
    }

    private static int goHome(CommandContext<CommandSourceStack> ctx, String name) {
        ServerPlayer p = player(ctx);
        if (p == null) return 0;
        goHome(p, name);
        return 1;
    }

    /**
     * An unknown name is reported to the player and nothing else happens.
     */
    public static void goHome(ServerPlayer p, String name) {
        Loc loc = PlayerStore.get(p.getUUID()).homes.get(name);
        if (loc == null) { feedback(p, "Home « " + name + " » introuvable.", ChatFormatting.RED); return; }
        // Homes use the warmup but, unlike /back, have no cooldown bookkeeping here.
        teleport(p, loc, "home « " + name + " »");
    }

    private static int delHome(CommandContext<CommandSourceStack> ctx, String name) {
        ServerPlayer p = player(ctx);
        if (p == null) return 0;
        delHome(p, name);
        return 1;
    }

    /**
     * remove returns the previous location, so non-null means the home existed. The store is saved
     * only when something was removed.
     */
    public static void delHome(ServerPlayer p, String name) {
        if (PlayerStore.get(p.getUUID()).homes.remove(name) != null) {
            PlayerStore.save();
            feedback(p, "Home « " + name + " » supprimé.", ChatFormatting.YELLOW);
        } else feedback(p, "Home « " + name + " » introuvable.", ChatFormatting.RED);
    }

    /**
     * Reads the caller's own home names from PlayerStore.
     */
    private static int listHomes(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer p = player(ctx);
        if (p == null) return 0;
        Set<String> homes = PlayerStore.get(p.getUUID()).homes.keySet();
        // The empty-list message also shows how to create a home.
        if (homes.isEmpty()) feedback(ctx.getSource(), "Tu n'as aucun home. Tape /sethome (ou /sethome <nom>).", ChatFormatting.GRAY);
        else feedback(ctx.getSource(), "Tes homes (" + homes.size() + ") : " + String.join(", ", homes), ChatFormatting.GOLD);
        return 1;
    }

    // ---------- Tombes ----------

    private static int listGraves(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer p = player(ctx);
        if (p == null) return 0;
        listGraves(p);
        return 1;
    }

    /**
     * Each string from GraveStore is printed as its own line after a header that shows the count.
     */
    public static void listGraves(ServerPlayer p) {
        List<String> graves = GraveStore.gravesOf(p.getUUID());
        if (graves.isEmpty()) feedback(p, "Tu n'as aucune tombe.", ChatFormatting.GRAY);
        else {
            feedback(p, "Tes tombes (" + graves.size() + ") :", ChatFormatting.GOLD);
            for (String g : graves) feedback(p, "• " + g, ChatFormatting.WHITE);
        }
    }

    // ---------- Warps ----------

    private static int goWarp(CommandContext<CommandSourceStack> ctx, String name) {
        ServerPlayer p = player(ctx);
        if (p == null) return 0;
        goWarp(p, name);
        return 1;
    }

    /**
     * Warps are looked up by exact name in WarpStore; a null result means no such warp.
     */
    public static void goWarp(ServerPlayer p, String name) {
        Loc loc = WarpStore.get(name);
        if (loc == null) { feedback(p, "Warp « " + name + " » introuvable.", ChatFormatting.RED); return; }
        teleport(p, loc, "warp « " + name + " »");
    }

    // ---------- Spawn / Back ----------

    private static int spawn(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer p = player(ctx);
        if (p == null) return 0;
        spawn(p);
        return 1;
    }

    /**
     * The target comes from the server's respawn data and respawn dimension, not from the player's
     * own bed or anchor.
     */
    public static void spawn(ServerPlayer p) {
        MinecraftServer server = p.level().getServer();
        LevelData.RespawnData data = server.getRespawnData();
        ServerLevel lvl = server.findRespawnDimension();
        // This position may be inside blocks, so it is checked before use.
        BlockPos s = data.pos();
        // Point de spawn obstrué : on prend la surface donnée par la heightmap.
        if (!isFree(lvl, s) || !isFree(lvl, s.above()))
            s = lvl.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, s);
        // X and Z get +0.5 to land in the middle of the block. The yaw and pitch are the ones
        // stored with the respawn data.
        teleport(p, new Loc(lvl.dimension().identifier().toString(), s.getX() + 0.5, s.getY(), s.getZ() + 0.5, data.yaw(), data.pitch()), "spawn");
    }

    /**
     * Only collision matters, so blocks such as grass or torches also count as free.
     */
    private static boolean isFree(ServerLevel lvl, BlockPos pos) {
        // "Libre" = forme de collision vide (eau/lave comprises).
        return lvl.getBlockState(pos).getCollisionShape(lvl, pos).isEmpty();
    }

    private static int back(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer p = player(ctx);
        if (p == null) return 0;
        back(p);
        return 1;
    }

    /**
     * The cooldown is checked before any stored position is touched, so a refused /back keeps the
     * position.
     */
    public static void back(ServerPlayer p) {
        long cd = TeleportManager.backCooldownRemainingMs(p.getUUID());
        if (cd > 0) {
            // Integer division drops the milliseconds, and the +1 keeps a remainder under a second
            // from showing as 0s. For example, 61500 ms gives 61 + 1 = 62 s, shown as 1m 2s.
            long secs = cd / 1000 + 1;
            feedback(p, "/back en récupération — attends " + (secs / 60) + "m " + (secs % 60) + "s.", ChatFormatting.RED);
            return;
        }
        // consumeBack is treated as taking the position out: when the warmup refuses, setBack
        // below puts it back.
        Loc target = TeleportManager.consumeBack(p.getUUID());
        if (target == null) { feedback(p, "Aucune position précédente.", ChatFormatting.RED); return; }
        // Le cooldown ne démarre que si la téléportation est lancée ; sinon la position est remise.
        if (TeleportWarmup.request(p, target, "position précédente"))
            TeleportManager.markBackUsed(p.getUUID());
        else
            TeleportManager.setBack(p.getUUID(), target);
    }

    /** Téléportation avec préchauffe. */
    private static void teleport(ServerPlayer p, Loc loc, String label) {
        // The boolean from request is ignored here; only back() uses it, to decide about its
        // cooldown.
        TeleportWarmup.request(p, loc, label);
    }

    // ---------- Joueurs proches (/near) ----------

    private static final String[] COMPASS = {
        "au nord", "au nord-est", "à l'est", "au sud-est",
        "au sud", "au sud-ouest", "à l'ouest", "au nord-ouest"
    };
    /**
     * Formats day/month/year and time in the server's system time zone, not the player's.
     */
    private static final DateTimeFormatter SEEN_DATE =
            DateTimeFormatter.ofPattern("dd/MM/yyyy 'à' HH:mm").withZone(ZoneId.systemDefault());

    /** Liste les autres joueurs connectés : distance + direction. */
    public static void near(ServerPlayer p) {
        // The lines come from nearLines; an empty list means the caller is alone online.
        List<String> lines = nearLines(p);
        if (lines.isEmpty()) {
            feedback(p, "Personne d'autre en ligne.", ChatFormatting.GRAY);
            return;
        }
        // One header line, then one bullet per other player.
        feedback(p, "── Joueurs en ligne ──", ChatFormatting.GOLD);
        for (String line : lines) feedback(p, "• " + line, ChatFormatting.WHITE);
    }

    /** Lignes de /near : plus proche en premier, direction sur 8 vents. */
    public static List<String> nearLines(ServerPlayer p) {
        // The caller is excluded by reference, so every other connected player is listed.
        List<ServerPlayer> others = new ArrayList<>();
        MinecraftServer server = p.level().getServer();
        // getServer can be null on a level that is not server-backed; in that case the list stays
        // empty.
        if (server != null)
            for (ServerPlayer o : server.getPlayerList().getPlayers()) if (o != p) others.add(o);
        // Players in another dimension get MAX_VALUE, so they sort after everyone in the caller's
        // level. List.sort is stable, so they keep the order of the player list.
        others.sort(Comparator.comparingDouble(o -> o.level() == p.level()
                ? horizontalDistance(p, o) : Double.MAX_VALUE));

        List<String> lines = new ArrayList<>();
        for (ServerPlayer o : others) {
            String name = o.getName().getString();
            // Distances across dimensions mean nothing here, so only the dimension is named.
            if (o.level() != p.level()) {
                lines.add(name + " — " + dimensionName(o));
                continue;
            }
            // The distance is horizontal and rounded: 2.4 becomes 2 and counts as "right next to",
            // while 2.6 becomes 3 and gets a distance and a direction.
            long dist = Math.round(horizontalDistance(p, o));
            String line = dist < 3 ? name + " — juste à côté"
                    : name + " — " + dist + " blocs " + COMPASS[compassIndex(o.getX() - p.getX(), o.getZ() - p.getZ())];
            // The height difference is added only when it is more than 10 blocks; exactly 10 is
            // not mentioned.
            double dy = o.getY() - p.getY();
            if (dy > 10) line += " (" + Math.round(dy) + " blocs plus haut)";
            else if (dy < -10) line += " (" + Math.round(-dy) + " blocs plus bas)";
            lines.add(line);
        }
        return lines;
    }

    /**
     * Ignores Y, so a player straight above the caller is at distance 0.
     */
    private static double horizontalDistance(ServerPlayer a, ServerPlayer b) {
        double dx = b.getX() - a.getX();
        double dz = b.getZ() - a.getZ();
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * Each of the 8 compass points covers 45°, centered on its direction, in the same order as
     * COMPASS.
     */
    private static int compassIndex(double dx, double dz) {
        // Passing -dz makes north (negative Z) 0°. For dx=10, dz=-10, atan2(10, 10) = 45°, which
        // is north-east.
        double angle = Math.toDegrees(Math.atan2(dx, -dz)); // 0 = nord, 90 = est
        // round(45/45) = 1 gives "au nord-est". West is -90°: round(-2.0) = -2 and floorMod(-2, 8)
        // = 6, "à l'ouest". An angle of exactly 22.5° rounds up to index 1.
        return Math.floorMod(Math.round(angle / 45.0), 8);
    }

    /**
     * Only the three vanilla dimension ids get a name; any other id gets the generic text.
     */
    private static String dimensionName(ServerPlayer o) {
        return switch (o.level().dimension().identifier().toString()) {
            case "minecraft:overworld" -> "dans l'Overworld";
            case "minecraft:the_nether" -> "dans le Nether";
            case "minecraft:the_end" -> "dans l'End";
            default -> "dans une autre dimension";
        };
    }

    // ---------- Vu (/seen) ----------

    /** "X est en ligne" ou date de dernière connexion ; joueur connu = tous ceux du registre. */
    private static int seen(CommandSourceStack src, String name) {
        // Checks the online list by exact name first, so a connected player is always reported as
        // online whatever PlayerStore holds.
        ServerPlayer online = src.getServer().getPlayerList().getPlayerByName(name);
        if (online != null) {
            feedback(src, online.getName().getString() + " est en ligne en ce moment.", ChatFormatting.GREEN);
            return 1;
        }
        // findByName returns the matching UUID and entry pair, or null when no recorded player has
        // that name.
        var known = PlayerStore.findByName(name);
        if (known == null) {
            feedback(src, "Joueur « " + name + " » inconnu sur ce serveur.", ChatFormatting.RED);
            return 1;
        }
        PlayerStore.Entry e = known.getValue();
        // A lastSeen of zero or less means no time was ever recorded for this player.
        if (e.lastSeen <= 0) {
            feedback(src, e.name + " : date inconnue (pas revenu depuis l'ajout de /seen).", ChatFormatting.GRAY);
        } else {
            // Shows both a relative age from ago() and the absolute date from SEEN_DATE, taken
            // from the same timestamp.
            feedback(src, e.name + " : vu " + ago(e.lastSeen)
                    + " (le " + SEEN_DATE.format(Instant.ofEpochMilli(e.lastSeen)) + ").", ChatFormatting.YELLOW);
        }
        return 1;
    }

    /** Lignes façon /seen : en ligne d'abord, puis par fraîcheur. */
    public static List<String> seenLines(MinecraftServer server, UUID self) {
        // Works on a copy of the entries, so removing and sorting never change PlayerStore's own
        // map.
        List<Map.Entry<UUID, PlayerStore.Entry>> all = new ArrayList<>(PlayerStore.all().entrySet());
        // Drops the asking player and entries without a recorded name.
        all.removeIf(en -> en.getKey().equals(self) || en.getValue().name.isEmpty());
        // Online players get MAX_VALUE and sort first after reversed(). The rest follow by most
        // recent lastSeen, and entries with no date (0 or less) end up last.
        all.sort(Comparator.<Map.Entry<UUID, PlayerStore.Entry>>comparingLong(en -> server.getPlayerList().getPlayer(en.getKey()) != null
                ? Long.MAX_VALUE : en.getValue().lastSeen).reversed());
        List<String> lines = new ArrayList<>();
        for (var en : all) {
            PlayerStore.Entry e = en.getValue();
            // Online status is checked again here, so a player who is online is shown as online
            // even if they have a lastSeen.
            if (server.getPlayerList().getPlayer(en.getKey()) != null) lines.add(e.name + " — en ligne");
            else if (e.lastSeen <= 0) lines.add(e.name + " — date inconnue");
            else lines.add(e.name + " — " + ago(e.lastSeen));
        }
        return lines;
    }

    /**
     * Works in whole units, truncating each level. A timestamp in the future clamps to 0 and reads
     * "à l'instant".
     */
    private static String ago(long millis) {
        long s = Math.max(0, (System.currentTimeMillis() - millis) / 1000);
        if (s < 60) return "à l'instant";
        long m = s / 60;
        if (m < 60) return "il y a " + m + " min";
        long h = m / 60;
        // Under a day shows hours plus leftover minutes when there are any: 185 minutes gives "il
        // y a 3 h 5 min", and exactly 180 gives "il y a 3 h".
        if (h < 24) return "il y a " + h + " h" + (m % 60 > 0 ? " " + (m % 60) + " min" : "");
        long d = h / 24;
        // From 24 hours up, days plus leftover hours: 26 h gives "il y a 1 j 2 h". Minutes are no
        // longer shown.
        return "il y a " + d + " j" + (h % 24 > 0 ? " " + (h % 24) + " h" : "");
    }

    /** Autocomplétion : TOUS les joueurs déjà connus du serveur (registre), en ligne ou non. */
    private static CompletableFuture<Suggestions> suggestKnownPlayers(
            CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        // Matching is a case-insensitive prefix test on what has been typed so far; empty input
        // matches every name.
        String input = builder.getRemaining().toLowerCase();
        for (PlayerStore.Entry e : PlayerStore.all().values())
            if (!e.name.isEmpty() && e.name.toLowerCase().startsWith(input)) builder.suggest(e.name);
        return builder.buildFuture();
    }

    // ---------- Stats ----------

    private static void showStats(CommandSourceStack src, UUID id, String name) {
        PlayerStore.Entry d = PlayerStore.get(id);
        // Playtime comes from PlayerStore.playtime rather than the entry field that /top's "temps"
        // reads.
        long secs = PlayerStore.playtime(id);
        feedback(src, "── Stats de " + name + " ──", ChatFormatting.GOLD);
        feedback(src, "Blocs minés : " + d.blocksMined, ChatFormatting.GRAY);
        // Distance is stored as a double and shown rounded to whole blocks.
        feedback(src, "Blocs parcourus : " + Math.round(d.distanceTraveled), ChatFormatting.GRAY);
        feedback(src, "Mobs tués : " + d.mobsKilled, ChatFormatting.GRAY);
        feedback(src, "Morts : " + d.deaths, ChatFormatting.GRAY);
        feedback(src, "XP gagné : " + d.xpGained, ChatFormatting.GRAY);
        // Seconds are split into whole hours and leftover minutes: 3725 s gives 1h 2m, and the
        // leftover seconds are dropped.
        feedback(src, "Temps de jeu : " + (secs / 3600) + "h " + ((secs % 3600) / 60) + "m", ChatFormatting.GRAY);
    }

    // ---------- Classement (/top) ----------

    private record TopCategory(String id, String label, ToLongFunction<PlayerStore.Entry> value, boolean duration) {}

    /**
     * The ids are used as the /top argument, as its suggestions and as the clickable words in
     * topChoices, so an id must be one word. "duration" switches the display to hours and minutes.
     */
    private static final List<TopCategory> TOP_CATEGORIES = List.of(
            new TopCategory("blocs", "Blocs minés", e -> e.blocksMined, false),
            new TopCategory("kills", "Mobs tués", e -> e.mobsKilled, false),
            new TopCategory("morts", "Morts", e -> e.deaths, false),
            new TopCategory("temps", "Temps de jeu", e -> e.playtimeSeconds, true),
            new TopCategory("distance", "Blocs parcourus", e -> Math.round(e.distanceTraveled), false),
            new TopCategory("xp", "XP gagné", e -> e.xpGained, false)
    );

    private static int showTop(CommandSourceStack src, String cat) {
        // Case-insensitive linear search; if two ids matched, the last one would win.
        TopCategory category = null;
        for (TopCategory c : TOP_CATEGORIES) if (c.id().equalsIgnoreCase(cat)) category = c;
        if (category == null) {
            feedback(src, "Catégorie « " + cat + " » inconnue.", ChatFormatting.RED);
            // An unknown category also shows the clickable category line with nothing highlighted,
            // and the command returns 0.
            src.sendSuccess(() -> topChoices(null), false);
            return 0;
        }
        // The copy is effectively final so the sort comparator and the sendSuccess supplier can
        // capture it.
        final TopCategory chosen = category;
        List<Map.Entry<UUID, PlayerStore.Entry>> all = new ArrayList<>(PlayerStore.all().entrySet());
        // Sorts a copy of every recorded entry in descending order of the chosen value; equal
        // values keep PlayerStore's iteration order.
        all.sort(Comparator.<Map.Entry<UUID, PlayerStore.Entry>>comparingLong(en -> chosen.value().applyAsLong(en.getValue())).reversed());
        feedback(src, "── Top " + chosen.label() + " ──", ChatFormatting.GOLD);
        MinecraftServer server = src.getServer();
        int rank = 1;
        for (Map.Entry<UUID, PlayerStore.Entry> e : all) {
            // At most 10 lines are printed; with fewer recorded players, the list is simply
            // shorter.
            if (rank > 10) break;
            long val = chosen.value().applyAsLong(e.getValue());
            // Duration values are seconds: 7260 gives "2h 1m".
            String valStr = chosen.duration() ? (val / 3600) + "h " + ((val % 3600) / 60) + "m" : String.valueOf(val);
            // nameOf prefers the live name of an online player, then the stored name, then a short
            // form of the UUID.
            feedback(src, rank + ". " + nameOf(server, e.getKey()) + " — " + valStr, ChatFormatting.WHITE);
            rank++;
        }
        // The category line follows the ranking, with the current category highlighted.
        src.sendSuccess(() -> topChoices(chosen), false);
        return 1;
    }

    /** Ligne cliquable des catégories de classement (la catégorie courante en surbrillance). */
    private static Component topChoices(TopCategory current) {
        // Each id becomes a clickable word that runs /top for that category. The words are
        // separated by a dark grey dot.
        MutableComponent line = Component.literal("Catégories : ")
                .withStyle(ChatFormatting.GRAY);
        for (int i = 0; i < TOP_CATEGORIES.size(); i++) {
            TopCategory c = TOP_CATEGORIES.get(i);
            if (i > 0) line.append(Component.literal(" · ").withStyle(ChatFormatting.DARK_GRAY));
            // A reference comparison is enough because every category passed in comes from
            // TOP_CATEGORIES itself. A null current highlights nothing.
            boolean selected = c == current;
            line.append(Component.literal(c.id())
                    .withStyle(s -> s.withColor(selected ? ChatFormatting.YELLOW : ChatFormatting.AQUA)
                            .withUnderlined(!selected)
                            .withClickEvent(new ClickEvent.RunCommand("/top " + c.id()))
                            .withHoverEvent(new HoverEvent.ShowText(
                                    Component.literal("Top " + c.label())))));
        }
        return line;
    }

    // ---------- Admin ----------

    private static int giveItem(CommandContext<CommandSourceStack> ctx, ItemStack stack) {
        // Returns 0 for a non-player source and for a null or empty stack, such as a failed
        // lookup.
        ServerPlayer p = player(ctx);
        if (p == null || stack == null || stack.isEmpty()) return 0;
        // If the inventory reports the add as failed, the stack is dropped at the player instead,
        // so the item is not silently lost.
        if (!p.getInventory().add(stack)) p.drop(stack, false, Prediction.SERVER_ONLY);
        return 1;
    }

    /** Item de planter par nom de palier. */
    private static Item planterOf(String tier) {
        // Lowercasing makes "OR" and "or" equivalent. Any unknown tier, including a typo, yields
        // the iron planter.
        return switch (tier.toLowerCase()) {
            case "or" -> ModItems.PLANTER_OR;
            case "diamant" -> ModItems.PLANTER_DIAMANT;
            case "netherite" -> ModItems.PLANTER_NETHERITE;
            default -> ModItems.PLANTER_FER;
        };
    }

    // ---------- Helpers ----------

    /** Livre enchanté 3x3 pour /give3x3, résolu via la registry des enchantements du serveur. */
    private static ItemStack book3x3(CommandSourceStack src) {
        // The book is created first; if the enchantment cannot be resolved, it is still returned
        // without stored enchantments.
        ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
        // lookupOrThrow gets the server's enchantment registry. get returns an empty Optional when
        // the 3x3 key is not registered, and then the lambda never runs.
        src.getServer().registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                .get(ThreeByThreeLogic.THREE_BY_THREE).ifPresent(h -> {
                    // Starts from an empty set, adds the 3x3 enchantment at level 1, and stores
                    // the result as the book's stored enchantments.
                    ItemEnchantments.Mutable m = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
                    m.set(h, 1);
                    book.set(DataComponents.STORED_ENCHANTMENTS, m.toImmutable());
                });
        return book;
    }

    /** Autocomplétion des noms de homes du joueur. */
    private static CompletableFuture<Suggestions> suggestHomes(
            CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        // Uses getPlayer directly rather than player(), so typing from the console sends no error
        // message and just gets no suggestions.
        ServerPlayer p = ctx.getSource().getPlayer();
        if (p != null) {
            String input = builder.getRemaining().toLowerCase();
            for (String n : PlayerStore.get(p.getUUID()).homes.keySet())
                if (n.toLowerCase().startsWith(input)) builder.suggest(n);
        }
        return builder.buildFuture();
    }

    /** Autocomplétion des joueurs connectés. */
    private static CompletableFuture<Suggestions> suggestPlayers(
            CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        // Case-insensitive prefix match against the names of the players online right now.
        String input = builder.getRemaining().toLowerCase();
        for (ServerPlayer p : ctx.getSource().getServer().getPlayerList().getPlayers()) {
            String name = p.getName().getString();
            if (name.toLowerCase().startsWith(input)) builder.suggest(name);
        }
        return builder.buildFuture();
    }

    /** Autocomplétion des noms de warps. */
    private static CompletableFuture<Suggestions> suggestWarps(
            CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        // Suggests warp names from WarpStore that start with the typed text, ignoring case.
        String input = builder.getRemaining().toLowerCase();
        for (String n : WarpStore.names())
            if (n.toLowerCase().startsWith(input)) builder.suggest(n);
        return builder.buildFuture();
    }

    /**
     * Central source check: it returns null for a non-player source after telling that source why.
     * Callers then return 0 or do nothing.
     */
    private static ServerPlayer player(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer p = ctx.getSource().getPlayer();
        if (p == null) feedback(ctx.getSource(), "Commande réservée aux joueurs.", ChatFormatting.RED);
        return p;
    }

    /**
     * Looks the target up by name among online players only, and reports a miss to the command
     * source.
     */
    private static ServerPlayer online(CommandContext<CommandSourceStack> ctx, String name) {
        ServerPlayer t = ctx.getSource().getServer().getPlayerList().getPlayerByName(name);
        if (t == null) feedback(ctx.getSource(), "Joueur « " + name + " » introuvable / hors-ligne.", ChatFormatting.RED);
        return t;
    }

    /**
     * True for one hard-coded player name, or for any player whose own command source has the
     * gamemaster permission level.
     */
    private static boolean isAdmin(ServerPlayer p) {
        return p.getName().getString().equals("AdminServeur")
                || Commands.LEVEL_GAMEMASTERS.check(p.createCommandSourceStack().permissions());
    }

    /**
     * Used by /top, where ranked entries may belong to offline players.
     */
    private static String nameOf(MinecraftServer server, UUID id) {
        ServerPlayer online = server.getPlayerList().getPlayer(id);
        if (online != null) return online.getName().getString();
        String known = PlayerStore.get(id).name;
        // With no stored name, it falls back to the first 8 characters of the UUID string, the
        // first block of its hex form.
        return known.isEmpty() ? id.toString().substring(0, 8) : known;
    }

    /**
     * The false argument keeps the message from being broadcast to other operators.
     */
    private static void feedback(CommandSourceStack src, String text, ChatFormatting color) {
        src.sendSuccess(() -> Component.literal(text).withStyle(color), false);
    }

    /**
     * Sends to the player directly, so the public methods can reply without a command source.
     */
    private static void feedback(ServerPlayer p, String text, ChatFormatting color) {
        p.sendSystemMessage(Component.literal(text).withStyle(color));
    }

    /** Nombre MAX de homes par joueur. */
    public static final int MAX_HOMES = 5;

    /** Annule la dernière explosion retenue (des 5 dernières minutes). */
    private static int undoBlast(CommandContext<CommandSourceStack> ctx, String author) {
        // A null author asks BlastHistory for the latest retained explosion from anyone; a name
        // narrows the search to that author.
        BlastHistory.Entry entry = BlastHistory.latest(author);
        if (entry == null) {
            // The failure message names the author only when one was given.
            ctx.getSource().sendFailure(Component.literal(author == null
                    ? "Aucune explosion annulable (moins de 5 min)."
                    : "Aucune explosion annulable de " + author + "."));
            return 0;
        }
        // Undoes that single entry and returns how many blocks were put back and how many items
        // were taken back.
        BlastHistory.Result result = BlastHistory.undo(ctx.getSource().getServer(), entry);
        BlockPos center = entry.center();
        // The summary gives both counts, the author and the explosion's center coordinates.
        StringBuilder message = new StringBuilder()
                .append(result.restored()).append(" blocs reposés, ")
                .append(result.drops()).append(" objets repris — explosion de ")
                .append(entry.author()).append(" en ")
                .append(center.getX()).append(' ').append(center.getY()).append(' ').append(center.getZ());
        // A truncated entry means the undo restored only part of the explosion, and the message
        // says so.
        if (entry.truncated()) message.append(" (explosion trop grosse : annulation partielle)");
        // true here, unlike feedback(), broadcasts the result to other operators as well.
        ctx.getSource().sendSuccess(
                () -> Component.literal(message.toString()).withStyle(ChatFormatting.GREEN),
                true);
        return 1;
    }
}
