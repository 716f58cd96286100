package com.elvelio.trade;

import com.elvelio.request.RequestNet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * /trade interações iniciadas: pedido → aceitar/recusar (TTL 30s) → sessão aberta entre dois players.
 */
public final class TradeManager {
    /**
     * Pending requests expire 30 000 ms after they are made. The popup countdown is derived from
     * this as 30 s.
     */
    private static final long TIMEOUT_MS = 30_000L;

    /**
     * The deadline is an absolute wall-clock time in milliseconds: creation time plus TIMEOUT_MS.
     */
    private record Pending(UUID requester, long deadline) {}
    /**
     * Keyed by the target, so each player holds at most one incoming request. A newer request
     * overwrites the older one.
     */
    private static final Map<UUID, Pending> PENDING = new HashMap<>();
    /**
     * Each open session is stored twice, once under each participant's UUID. forget removes both
     * entries.
     */
    private static final Map<UUID, TradeSession> ACTIVE = new HashMap<>();

    private TradeManager() {}

    public static void register() {
        // Tick global: caducar pedidos pendentes e vigiar sessões abertas.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (!PENDING.isEmpty()) {
                long now = System.currentTimeMillis();
                Iterator<Map.Entry<UUID, Pending>> it = PENDING.entrySet().iterator();
                while (it.hasNext()) {
                    var e = it.next();
                    // Strict comparison, so a request stays valid through the millisecond that
                    // equals its deadline.
                    if (e.getValue().deadline < now) {
                        it.remove();
                        // Fechar o popup do pedido caducado no cliente do alvo.
                        RequestNet.clear(server, e.getKey());
                    }
                }
            }
            // Vigia de presença: a troca só vale com os dois a ver o menu. O cliente pode fechar o
            // écran sem o servidor receber pacote nenhum, por isso verificam-se as duas pontas em cada tick.
            if (!ACTIVE.isEmpty()) {
                // Iterate over a copy, because cancel reaches forget, which removes from ACTIVE.
                // The Set also collapses the two entries per session, so each session is checked
                // once per tick.
                for (TradeSession session : Set.copyOf(ACTIVE.values())) {
                    if (session.isOpen() && !session.bothWatching()) session.cancel();
                }
            }
        });
        // Disconnect: devolver as ofertas da sessão ativa e limpar pedidos pendentes.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            // 1. Sessão de troca ativa.
            TradeSession session = ACTIVE.get(handler.player.getUUID());
            if (session != null) session.cancelOnDisconnect(handler.player);

            // 2. Pedidos pendentes: limpar os dois sentidos (quem saiu era o alvo ou tinha pedido).
            PENDING.remove(handler.player.getUUID());   // quem saiu era o alvo
            // Remove through the iterator, because removing from the map directly while looping
            // would fail.
            var it = PENDING.entrySet().iterator();
            while (it.hasNext()) {
                var e = it.next();
                if (e.getValue().requester.equals(handler.player.getUUID())) {
                    it.remove();                        // quem saiu tinha pedido; fechar o popup do alvo
                    RequestNet.clear(server, e.getKey());
                }
            }
        });
    }

    /** Regista um pedido de troca de {@code from} para {@code to}. */
    public static void request(ServerPlayer from, ServerPlayer to) {
        // Reference comparison, meaning the very same player object was given as both sides.
        if (from == to) { msg(from, "message.elvelio.trade.self", ChatFormatting.RED); return; }
        // busy also drops stale entries for sessions that have already closed.
        if (busy(from) || busy(to)) { msg(from, "message.elvelio.trade.busy", ChatFormatting.RED); return; }
        PENDING.put(to.getUUID(), new Pending(from.getUUID(), System.currentTimeMillis() + TIMEOUT_MS));
        from.sendSystemMessage(Component.translatable("message.elvelio.trade.sent", to.getName().getString())
                .withStyle(ChatFormatting.GREEN));
        to.sendSystemMessage(Component.translatable("message.elvelio.trade.received", from.getName().getString())
                .withStyle(ChatFormatting.AQUA));
        // Popup in-game no cliente do alvo.
        RequestNet.prompt(to, "trade", from.getName().getString(), (int) (TIMEOUT_MS / 1000));
    }

    /** Aceita o pedido pendente de {@code target} → sessão. */
    public static void accept(ServerPlayer target) {
        // Removing first consumes the request, so a second accept finds nothing. This holds even
        // if the checks below then refuse it.
        Pending pending = PENDING.remove(target.getUUID());
        RequestNet.clear(target); // fecha o popup mesmo sem pedido pendente
        if (pending == null) { msg(target, "message.elvelio.trade.none", ChatFormatting.RED); return; }
        // The requester is looked up again, because they may have left during the 30 s window.
        ServerPlayer requester = target.level().getServer().getPlayerList().getPlayer(pending.requester);
        if (requester == null) { msg(target, "message.elvelio.trade.gone", ChatFormatting.RED); return; }
        // Checked again, because either player may have started another trade since the request
        // was made.
        if (busy(target) || busy(requester)) { msg(target, "message.elvelio.trade.busy", ChatFormatting.RED); return; }

        // The requester becomes side A of the session and the target becomes side B.
        TradeSession session = new TradeSession(target.level().getServer(), requester, target);
        ACTIVE.put(requester.getUUID(), session);
        ACTIVE.put(target.getUUID(), session);
        session.openFor(requester, target);
        session.openFor(target, requester);
    }

    public static void deny(ServerPlayer target) {
        Pending pending = PENDING.remove(target.getUUID());
        RequestNet.clear(target);
        if (pending == null) { msg(target, "message.elvelio.trade.none", ChatFormatting.RED); return; }
        msg(target, "message.elvelio.trade.denied", ChatFormatting.YELLOW);
        ServerPlayer requester = target.level().getServer().getPlayerList().getPlayer(pending.requester);
        if (requester != null)
            requester.sendSystemMessage(Component.translatable("message.elvelio.trade.refused", target.getName().getString())
                    .withStyle(ChatFormatting.RED));
    }

    /**
     * This is not a pure query. It deletes the ACTIVE entry of a closed session before reporting
     * the player as free.
     */
    private static boolean busy(ServerPlayer p) {
        TradeSession session = ACTIVE.get(p.getUUID());
        if (session != null && !session.isOpen()) {
            // Sessão já concluída: limpar a entrada obsoleta.
            ACTIVE.remove(p.getUUID());
            return false;
        }
        return session != null;
    }

    /** Chamado por TradeSession ao terminar (completar/cancelar). */
    static void forget(UUID a, UUID b) { ACTIVE.remove(a); ACTIVE.remove(b); }

    private static void msg(ServerPlayer p, String key, ChatFormatting color) {
        p.sendSystemMessage(Component.translatable(key).withStyle(color));
    }
}
