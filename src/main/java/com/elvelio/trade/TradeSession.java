package com.elvelio.trade;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Sessão de troca entre dois jogadores, com 12 slots de oferta por lado. Cada lado marca se está
 * pronto, e qualquer alteração às ofertas desfaz as duas marcas, do lado do servidor.
 */
public final class TradeSession {
    /**
     * Every slot loop below runs over indices 0 to 11 of both offers.
     */
    public static final int SLOTS = 12;

    private final MinecraftServer server;
    private final UUID playerA, playerB;
    private final Offer offerA = new Offer();
    private final Offer offerB = new Offer();
    private boolean readyA, readyB;
    private boolean open = true;
    // Última posição conhecida de cada um, para largar os itens de quem saiu.
    private ServerLevel lastLevelA, lastLevelB;
    private Vec3 lastPosA, lastPosB;

    /**
     * Each side's offer area. While the session is open, any change through setChanged clears both
     * ready flags.
     */
    private final class Offer extends SimpleContainer {
        Offer() { super(SLOTS); }
        @Override public void setChanged() {
            super.setChanged();
            // Alterar qualquer oferta reabre a decisão para os dois.
            if (open) { readyA = false; readyB = false; }
        }
    }

    TradeSession(MinecraftServer server, ServerPlayer playerA, ServerPlayer playerB) {
        this.server = server;
        this.playerA = playerA.getUUID();
        this.playerB = playerB.getUUID();
    }

    /** Abre o menu de troca para um dos participantes. */
    void openFor(ServerPlayer viewer, ServerPlayer partner) {
        // Any viewer other than playerA gets side B's view.
        boolean mine = viewer.getUUID().equals(playerA);
        remember(viewer); // Guardar a posição atual.
        viewer.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new TradeMenu(id, inv, this,
                        mine ? offerA : offerB, mine ? offerB : offerA, dataFor(viewer.getUUID())),
                Component.translatable("screen.elvelio.trade.title", partner.getName().getString())));
    }

    /** O MEU estado de pronto no índice 0 e o do parceiro no índice 1. */
    private ContainerData dataFor(UUID viewer) {
        boolean mine = viewer.equals(playerA);
        // The values are synced read-only to the client. set ignores writes, so only toggleReady
        // changes readiness. For example, with viewer B: index 0 gives readyB and index 1 gives
        // readyA.
        return new ContainerData() {
            @Override public int get(int index) {
                boolean self = index == 0;
                // Any index other than 0 is read as the partner's flag.
                boolean ready = (mine == self) ? readyA : readyB;
                return ready ? 1 : 0;
            }
            @Override public void set(int index, int value) {}
            @Override public int getCount() { return 2; }
        };
    }

    boolean isReady(UUID who) { return who.equals(playerA) ? readyA : readyB; }

    /** Alterna o estado de pronto de um participante; com os dois prontos, a troca conclui. */
    void toggleReady(UUID who) {
        // After the session closes, toggles are ignored. A UUID that is neither side changes
        // nothing.
        if (!open) return;
        if (who.equals(playerA)) readyA = !readyA;
        else if (who.equals(playerB)) readyB = !readyB;
        else return;
        if (readyA && readyB) complete();
    }

    private void complete() {
        ServerPlayer pa = server.getPlayerList().getPlayer(playerA);
        ServerPlayer pb = server.getPlayerList().getPlayer(playerB);
        // If either player is offline, nothing is swapped and both offers go back to their owners.
        if (pa == null || pb == null) { cancel(); return; }
        finish(() -> {
            deliver(pb, offerA);   // B recebe a oferta de A.
            deliver(pa, offerB);   // E vice-versa.
            pa.sendSystemMessage(Component.translatable("message.elvelio.trade.done", pb.getName().getString()).withStyle(ChatFormatting.GREEN));
            pb.sendSystemMessage(Component.translatable("message.elvelio.trade.done", pa.getName().getString()).withStyle(ChatFormatting.GREEN));
        });
    }

    /** Cancelar: devolver as ofertas aos donos. Quem já não está online tem os itens largados
     *  na última posição conhecida. */
    void cancel() {
        finish(() -> {
            returnTo(playerA, offerA, false);
            returnTo(playerB, offerB, false);
            announce("message.elvelio.trade.cancelled");
        });
    }

    /** Desconexão com a troca aberta (vindo do DISCONNECT). Quem sai tem os itens largados onde estava. */
    void cancelOnDisconnect(ServerPlayer leaving) {
        remember(leaving); // Registar a posição de saída.
        UUID gone = leaving.getUUID();
        finish(() -> {
            returnTo(playerA, offerA, gone.equals(playerA));
            returnTo(playerB, offerB, gone.equals(playerB));
            announce("message.elvelio.trade.cancelled");
        });
    }

    /** No-op se a sessão já fechou, para não entregar nem devolver duas vezes. */
    private void finish(Runnable action) {
        // open is cleared before the action and the menu closes. A cancel reached again during the
        // close then returns here, so items are handed over only once.
        if (!open) return;
        open = false;
        // The ACTIVE entries are dropped up front, so both players count as free again.
        TradeManager.forget(playerA, playerB);
        action.run();
        close(server.getPlayerList().getPlayer(playerA));
        close(server.getPlayerList().getPlayer(playerB));
    }

    private void close(ServerPlayer p) {
        // The menu is closed only if it belongs to this session, so another open menu is left
        // alone.
        if (p != null && p.containerMenu instanceof TradeMenu menu && menu.session() == this) {
            p.closeContainer();
        }
    }

    private void announce(String key) {
        for (UUID id : new UUID[] { playerA, playerB }) {
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            if (p != null) p.sendSystemMessage(Component.translatable(key).withStyle(ChatFormatting.YELLOW));
        }
    }

    /** Fechar o menu é o mesmo que cancelar a troca. */
    void onClosed(UUID who) { if (open && (who.equals(playerA) || who.equals(playerB))) cancel(); }

    public boolean isOpen() { return open; }

    /** A troca só vale enquanto os dois têm o menu desta sessão aberto. */
    boolean bothWatching() {
        return watching(server.getPlayerList().getPlayer(playerA))
                && watching(server.getPlayerList().getPlayer(playerB));
    }

    private boolean watching(ServerPlayer p) {
        if (p == null) return false; // Caiu: o DISCONNECT cuida disto.
        // Called every tick by the presence check, so the stored position stays current for drops.
        remember(p); // Enquanto vir, guarda a posição que a devolução do item precisa.
        return p.containerMenu instanceof TradeMenu menu && menu.session() == this;
    }

    private void remember(ServerPlayer p) {
        // The position is kept only when the player is in a server-side level. Otherwise the
        // previous one stays.
        if (!(p.level() instanceof ServerLevel level)) return;
        if (p.getUUID().equals(playerA)) {
            lastLevelA = level; lastPosA = p.position();
        } else if (p.getUUID().equals(playerB)) {
            lastLevelB = level; lastPosB = p.position();
        }
    }

    /** Este jogador participa nesta troca? */
    boolean involves(UUID id) { return id.equals(playerA) || id.equals(playerB); }

    private static void deliver(ServerPlayer to, SimpleContainer offer) {
        for (int i = 0; i < SLOTS; i++) {
            // Taking the stack without an update empties the slot without calling setChanged. The
            // ready flags stay put, and a second pass finds nothing.
            ItemStack stack = offer.removeItemNoUpdate(i);
            if (!stack.isEmpty() && !to.getInventory().add(stack)) {
                to.drop(stack, false, Prediction.SERVER_ONLY); // cheio: cai ao chão
            }
        }
    }

    /** Devolve uma oferta ao dono. Com {@code leaving}, ou se o dono não está online, os itens
     *  caem na última posição conhecida dele. */
    private void returnTo(UUID id, SimpleContainer offer, boolean leaving) {
        // A leaving player is still in the player list during DISCONNECT. Forcing null here makes
        // their items drop where they stood instead.
        ServerPlayer owner = leaving ? null : server.getPlayerList().getPlayer(id);
        for (int i = 0; i < SLOTS; i++) {
            ItemStack stack = offer.removeItemNoUpdate(i);
            if (stack.isEmpty()) continue;
            if (owner != null) {
                if (!owner.getInventory().add(stack)) owner.drop(stack, false, Prediction.SERVER_ONLY);
            } else {
                dropWhereHeWas(id, stack);
            }
        }
    }

    private void dropWhereHeWas(UUID id, ItemStack stack) {
        ServerLevel level = id.equals(playerA) ? lastLevelA : lastLevelB;
        Vec3 pos = id.equals(playerA) ? lastPosA : lastPosB;
        if (level == null || pos == null) return; // Nunca o vi: nada a fazer além disto.
        // The item spawns half a block above the recorded feet position.
        level.addFreshEntity(new ItemEntity(level, pos.x, pos.y + 0.5, pos.z, stack));
    }
}
