/*
 * Handles the game menu's network traffic. register declares three payload types and their
 * receivers: an Open request makes the server build one Data packet with everything the menu
 * shows, and an Action request goes to run. run checks the free-form argument, then hands off to
 * the teleport, home, trade, AFK and favorite helpers. Actions that change homes or favorites call
 * send again so the open menu refreshes with the new state.
 */
package com.elvelio.menu;

import com.elvelio.afk.AfkManager;
import com.elvelio.commands.ModCommands;
import com.elvelio.data.PlayerStore;
import com.elvelio.grave.GraveStore;
import com.elvelio.request.RequestNet;
import com.elvelio.tp.TeleportManager;
import com.elvelio.trade.TradeManager;
import com.elvelio.warp.WarpStore;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Networking for the in-game menu: open → data ; action → server runs it. */
public final class MenuNet {
    // The action payload is free input — never feed it to a command unvalidated.
    private static final Pattern SAFE_NAME = Pattern.compile("[A-Za-z0-9_.+-]{1,32}");

    private MenuNet() {}

    public static void register() {
        // Open and Action travel client to server and Data server to client; the types must be
        // registered before the receivers below can reference them.
        PayloadTypeRegistry.serverboundPlay().register(Open.TYPE, Open.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(Action.TYPE, Action.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(Data.TYPE, Data.CODEC);

        ServerPlayNetworking.registerGlobalReceiver(Open.TYPE,
                (payload, ctx) -> send(ctx.player()));
        ServerPlayNetworking.registerGlobalReceiver(Action.TYPE,
                (payload, ctx) -> run(ctx.player(), payload));
    }

    /**
     * Builds and sends the full menu snapshot; it is called both on an Open request and after any
     * action that changes what the menu lists.
     */
    public static void send(ServerPlayer p) {
        // Clients that can't receive the Data payload get a clear message instead
        // of a menu that would stay blank.
        if (!ServerPlayNetworking.canSend(p, Data.TYPE)) {
            p.sendSystemMessage(Component.literal("Le menu demande le mod ElveLio côté client.")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        // Other online players, compared by identity so the requester never appears in its own
        // list.
        List<String> players = new ArrayList<>();
        MinecraftServer server = p.level().getServer();
        // With no server reachable, the player list stays empty and the seen lines fall back to an
        // empty list below.
        if (server != null) {
            for (ServerPlayer other : server.getPlayerList().getPlayers()) {
                if (other != p) players.add(other.getName().getString());
            }
        }
        // backReady is true only when a back location exists and its cooldown is exactly zero, so
        // the menu's back button is off during any remaining cooldown.
        ServerPlayNetworking.send(p, new Data(
                new ArrayList<>(PlayerStore.get(p.getUUID()).homes.keySet()),
                new ArrayList<>(WarpStore.names()),
                players,
                GraveStore.gravesOf(p.getUUID()),
                ModCommands.nearLines(p),
                server != null ? ModCommands.seenLines(server, p.getUUID()) : new ArrayList<>(),
                TeleportManager.hasBack(p.getUUID())
                        && TeleportManager.backCooldownRemainingMs(p.getUUID()) == 0,
                RequestNet.shownKind(p.getUUID()),
                RequestNet.shownFrom(p.getUUID()),
                AfkManager.minutesLeft(p.getUUID()),
                MenuFavorites.of(p)));
    }

    private static void run(ServerPlayer p, Action a) {
        String arg = a.arg();
        // Untrusted (kind, arg) reaching command builders: drop anything malformed
        // before it can touch a TP.
        boolean named = SAFE_NAME.matcher(arg).matches();
        // Kinds that take a name do nothing when named is false, so an empty arg or one like "a b"
        // or "../x" is silently dropped; unknown kinds reach the empty default.
        switch (a.kind()) {
            case "spawn" -> ModCommands.spawn(p);
            case "home" -> { if (named) ModCommands.goHome(p, arg); }
            case "warp" -> { if (named) ModCommands.goWarp(p, arg); }
            case "back" -> ModCommands.back(p);
            // Homes changed, so resend Data to refresh the list the player sees.
            case "sethome" -> { if (named) { ModCommands.setHome(p, arg); send(p); } }
            case "delhome" -> { if (named) { ModCommands.delHome(p, arg); send(p); } }
            case "dead" -> ModCommands.listGraves(p);
            // A missing or offline target yields null from online (which messages the sender);
            // targeting oneself is ignored without a message; the flag passed is true only for
            // "tpahere".
            case "tpa", "tpahere" -> {
                ServerPlayer target = named ? online(p, arg) : null;
                if (target != null && target != p) {
                    TeleportManager.request(p, target, a.kind().equals("tpahere"));
                }
            }
            case "trade" -> {
                ServerPlayer target = named ? online(p, arg) : null;
                if (target != null && target != p) TradeManager.request(p, target);
            }
            case "reqaccept" -> RequestNet.answer(p, true);
            case "reqdeny" -> RequestNet.answer(p, false);
            // At most four digits keeps parseInt from overflowing, and the range check then
            // rejects "0" and anything above MAX_MINUTES, e.g. "9999".
            case "afk" -> { // arg = minutes from the picker, or "off" to return now
                if ("off".equals(arg)) AfkManager.cancel(p);
                else if (arg.matches("\\d{1,4}")) {
                    int minutes = Integer.parseInt(arg);
                    if (minutes >= 1 && minutes <= AfkManager.MAX_MINUTES) AfkManager.start(p, minutes);
                }
            }
            // Only a single digit 1 to 4 is accepted, the same range as MenuFavorites.SLOTS.
            case "fav" -> { if (arg.matches("[1-4]")) MenuFavorites.run(p, Integer.parseInt(arg)); }
            // substring(8) strips "favsetN:", so kind "favset2:home" with arg "base" becomes token
            // "home:base" for slot 2; MenuFavorites.set checks the token against its own pattern
            // again.
            case "favset1:home", "favset2:home", "favset3:home", "favset4:home" -> {
                if (named) { MenuFavorites.set(p, slotOf(a.kind()), a.kind().substring(8) + ":" + arg); send(p); }
            }
            case "favset1:warp", "favset2:warp", "favset3:warp", "favset4:warp" -> {
                if (named) { MenuFavorites.set(p, slotOf(a.kind()), a.kind().substring(8) + ":" + arg); send(p); }
            }
            case "favset1:spawn", "favset2:spawn", "favset3:spawn", "favset4:spawn",
                    "favset1:back", "favset2:back", "favset3:back", "favset4:back",
                    "favset1:", "favset2:", "favset3:", "favset4:" -> {
                // Fixed-destination bind (or "" to clear): "spawn"/"back" as-is,
                // "" straight from the menu (kind "favset1:" → token "").
                MenuFavorites.set(p, slotOf(a.kind()), a.kind().substring(8));
                // Resent even when set rejected the value, so the menu always shows the stored
                // slots.
                send(p);
            }
            default -> { }
        }
    }

    /** {@code "favset<n>:<type>"} → slot {@code n}. */
    private static int slotOf(String kind) { return kind.charAt(6) - '0'; }

    /**
     * Exact-name lookup among online players; a miss tells the requester and returns null, and a
     * missing server returns null without a message.
     */
    private static ServerPlayer online(ServerPlayer from, String name) {
        MinecraftServer server = from.level().getServer();
        if (server == null) return null;
        ServerPlayer target = server.getPlayerList().getPlayerByName(name);
        if (target == null) {
            from.sendSystemMessage(Component.literal("Joueur « " + name + " » introuvable / hors-ligne.")
                    .withStyle(ChatFormatting.RED));
        }
        return target;
    }

    /**
     * Carries no fields; the unit codec writes nothing and always decodes to the same instance.
     */
    public record Open() implements CustomPacketPayload {
        public static final Type<Open> TYPE = new Type<>(Identifier.fromNamespaceAndPath("elvelio", "menu_open"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Open> CODEC = StreamCodec.unit(new Open());

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * Snapshot of the menu state; field order here must match the codec order below, since
     * Data::new receives the decoded values in that order.
     */
    public record Data(List<String> homes, List<String> warps,
                       List<String> players, List<String> graves,
                       List<String> near, List<String> seen, boolean backReady,
                       String requestKind, String requestFrom, int afkMinutes,
                       List<String> favorites) implements CustomPacketPayload {
        public static final Type<Data> TYPE = new Type<>(Identifier.fromNamespaceAndPath("elvelio", "menu_data"));
        /**
         * Bounds applied on encode and decode: requestKind up to 16 chars, requestFrom up to 32,
         * favorites at most SLOTS entries of up to 40 chars each, enough for "home:" plus a
         * 32-char name.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Data> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.collection(ArrayList::new)), Data::homes,
                ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.collection(ArrayList::new)), Data::warps,
                ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.collection(ArrayList::new)), Data::players,
                ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.collection(ArrayList::new)), Data::graves,
                ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.collection(ArrayList::new)), Data::near,
                ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.collection(ArrayList::new)), Data::seen,
                ByteBufCodecs.BOOL, Data::backReady,
                ByteBufCodecs.stringUtf8(16), Data::requestKind,
                ByteBufCodecs.stringUtf8(32), Data::requestFrom,
                ByteBufCodecs.VAR_INT, Data::afkMinutes,
                ByteBufCodecs.stringUtf8(40).apply(ByteBufCodecs.list(MenuFavorites.SLOTS)), Data::favorites,
                Data::new);

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** kind = the menu action ; arg = its argument (name, minutes or slot; may be empty). */
    public record Action(String kind, String arg) implements CustomPacketPayload {
        /**
         * Both strings are read with length caps on decode.
         */
        public static final Type<Action> TYPE = new Type<>(Identifier.fromNamespaceAndPath("elvelio", "menu_action"));
        /**
         * kind fits 16 chars, covering the longest kind used, "favset1:spawn" at 13; arg fits 32,
         * the same maximum as SAFE_NAME.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Action> CODEC = StreamCodec.composite(
                ByteBufCodecs.stringUtf8(16), Action::kind,
                ByteBufCodecs.stringUtf8(32), Action::arg,
                Action::new);

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
