/*
 * Exercises the trade between two players on a live test game. A request and an accept open a
 * TradeMenu for both, each moves items into its own offer slots with menu clicks, and the swap
 * happens once both are ready. Each test starts with Tia holding 5 diamonds and Tom 10 stone in
 * hotbar slot 0, and stops the server afterwards. Clicks go through containerMenu on the server
 * side, while pressReady and the screen checks go through each player's client. In the menu, slot
 * 51 is hotbar slot 0, slot 0 the first own offer slot, and 12 the first slot showing the
 * partner's offer.
 */
package com.elvelio.trade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvelio.TestGame;
import com.elvelio.client.screen.TradeScreen;
import com.elvelio.shulker.ShulkerLogic;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TradeTest {

    @TempDir
    Path dir;
    MinecraftServer server;
    ServerPlayer tia;
    ServerPlayer tom;

    @BeforeEach
    void start() throws Exception {
        server = TestGame.start(dir);
        tia = server.join("TradeTia", true);
        tom = server.join("TradeTom", true);
        tia.getInventory().setItem(0, new ItemStack(Items.DIAMOND, 5));
        tom.getInventory().setItem(0, new ItemStack(Items.STONE, 10));
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /**
     * get(size - 1) throws if the player has received nothing yet.
     */
    static String last(ServerPlayer player) {
        List<String> lines = player.received();
        return lines.get(lines.size() - 1);
    }

    /**
     * Clicks with button 0 in the given input mode, as a click packet from the player would.
     */
    static void click(ServerPlayer player, int slot, ContainerInput input) {
        player.containerMenu.clicked(slot, 0, input, player);
    }

    /** Request, accept, then each puts its hotbar 0 stack into its offer slot 0. */
    void openWithOffers() {
        server.runCommand(tia, "trade TradeTom");
        server.runCommand(tom, "tradeaccept");
        for (ServerPlayer p : List.of(tia, tom)) {
            // PICKUP on 51 lifts the whole hotbar stack onto the cursor, and PICKUP on 0 drops it
            // into the first offer slot, leaving the cursor empty.
            click(p, 51, ContainerInput.PICKUP);
            click(p, 0, ContainerInput.PICKUP);
        }
    }

    /** A click on the screen's ready button, as the player would do it. */
    static void pressReady(ServerPlayer player) {
        Minecraft client = Minecraft.forPlayer(player);
        // The trade panel is 176 by 204 and centered, so its corner is half the leftover width and
        // height. On a 320 by 240 screen, for example, left is 72 and top is 18, and the click
        // lands at (82, 108), the ready button 10 right and 90 down from the corner.
        int left = (client.screen().width - 176) / 2;
        int top = (client.screen().height - 204) / 2;
        client.mouseClicked(new MouseButtonEvent(left + 10, top + 90, 1));
    }

    @Test
    void bothReadySwapsTheOffers() {
        server.runCommand(tia, "trade TradeTom");
        assertEquals("[chat] Demande d'échange envoyée à TradeTom.", last(tia));
        assertTrue(tom.received().contains("[payload] elvelio:request_prompt"));
        server.runCommand(tom, "tradeaccept");
        TradeMenu menu = assertInstanceOf(TradeMenu.class, tia.containerMenu);
        assertInstanceOf(TradeScreen.class, Minecraft.forPlayer(tom).screen());
        click(tia, 51, ContainerInput.PICKUP);
        click(tia, 0, ContainerInput.PICKUP);
        // QUICK_MOVE sends his hotbar stack to his offer in one click, doing what Tia's two PICKUP
        // clicks do.
        click(tom, 51, ContainerInput.QUICK_MOVE); // shift-click into the offer
        // Slot 12 in Tom's menu shows Tia's first offer slot, so her 5 diamonds appear there.
        assertEquals(5, tom.containerMenu.getSlot(12).getItem().getCount(), "he sees her offer");

        pressReady(tia);
        assertTrue(menu.iAmReady());
        // Tom's client screen must show Tia's ready state as text containing the word for ready.
        assertTrue(Minecraft.forPlayer(tom).drawScreen().contains("Prêt"), () -> Minecraft.forPlayer(tom).drawScreen().toString());
        // The second ready swaps at once: each slot 0 now holds the other's stack, Tia gets the
        // closing message, and both menus fall back to the player's inventory.
        pressReady(tom);
        assertEquals(10, tia.getInventory().getItem(0).getCount());
        assertTrue(tia.getInventory().getItem(0).is(Items.STONE));
        assertEquals(5, tom.getInventory().getItem(0).getCount());
        assertTrue(tom.getInventory().getItem(0).is(Items.DIAMOND));
        assertEquals("[chat] Échange conclu avec TradeTom.", last(tia));
        assertSame(tia.inventoryMenu, tia.containerMenu);
        assertSame(tom.inventoryMenu, tom.containerMenu);
    }

    @Test
    void thePartnersOfferIsUntouchableAndAChangeUndoesTheReadyMarks() {
        openWithOffers();
        TradeMenu tiaMenu = (TradeMenu) tia.containerMenu;
        // A second trade request while either player is already trading is refused.
        server.runCommand(tom, "trade TradeTia");
        assertEquals("[chat] Un des deux joueurs est déjà en échange.", last(tom));
        // Neither PICKUP nor QUICK_MOVE on the partner's slot 12 moves anything: Tia's cursor
        // stays empty and Tom keeps his 10 stone.
        click(tia, 12, ContainerInput.PICKUP); // take from his offer
        click(tia, 12, ContainerInput.QUICK_MOVE);
        assertTrue(tia.containerMenu.getCarried().isEmpty());
        assertEquals(10, tom.containerMenu.getSlot(0).getItem().getCount());
        click(tia, 0, ContainerInput.PICKUP); // carry her diamonds, try to drop them into his offer
        // Slot 13 is the partner's second offer slot. Dropping onto it is refused, so Tom's slot 1
        // stays empty and the next click puts the diamonds back in slot 0.
        click(tia, 13, ContainerInput.PICKUP);
        assertTrue(tom.containerMenu.getSlot(1).getItem().isEmpty());
        click(tia, 0, ContainerInput.PICKUP);
        // A shulker-open request naming slot 51 is ignored while the trade menu is open, so the
        // menu is the same object afterwards.
        ClientPlayNetworking.send(new ShulkerLogic.Open(tia.containerMenu.containerId, 51)); // no box opens here
        assertSame(tiaMenu, tia.containerMenu);

        // Menu button 0 is the ready toggle; this first press marks Tia ready.
        tia.containerMenu.clickMenuButton(tia, 0);
        assertTrue(tiaMenu.iAmReady());
        // A change to an offer clears both ready marks, so Tom taking his stone back undoes Tia's
        // mark.
        click(tom, 0, ContainerInput.QUICK_MOVE); // he takes his stone back: both marks undone
        assertFalse(tiaMenu.iAmReady());
        // Tom's ready alone cannot swap because Tia's mark is gone, and a second press of the same
        // button clears his.
        tom.containerMenu.clickMenuButton(tom, 0);
        assertSame(tiaMenu, tia.containerMenu, "no swap: she is no longer ready");
        assertTrue(tiaMenu.partnerReady());
        tom.containerMenu.clickMenuButton(tom, 0); // the button also takes the mark back
        assertFalse(tiaMenu.partnerReady());
    }

    @Test
    void closingOrLeavingCancelsAndGivesTheItemsBack() {
        openWithOffers();
        // Tom closing his screen cancels for both: Tia is told, her menu closes, and each player's
        // stack is back in slot 0.
        tom.closeContainer();
        assertEquals("[chat] Échange annulé : les objets sont rendus.", last(tia));
        assertSame(tia.inventoryMenu, tia.containerMenu);
        assertEquals(5, tia.getInventory().getItem(0).getCount());
        assertEquals(10, tom.getInventory().getItem(0).getCount());

        openWithOffers();
        // When Tom leaves, Tia gets her diamonds back, and his offer is dropped as one item entity
        // of 10 inside the box from -9 to 9 around the origin.
        server.leave(tom);
        assertSame(tia.inventoryMenu, tia.containerMenu);
        assertEquals(5, tia.getInventory().getItem(0).getCount());
        List<ItemEntity> dropped = tia.level().getEntitiesOfClass(ItemEntity.class, new AABB(-9, -9, -9, 9, 9, 9));
        assertEquals(1, dropped.size(), "his offer falls where he stood");
        assertEquals(10, dropped.get(0).getItem().getCount());
    }

    @Test
    void requestsDeniedRefusedOrExpired() throws Exception {
        // A trade with oneself, an accept with nothing pending, a deny, and an accept after a deny
        // each leave both players out of a trade; the last is checked by Tom's menu still being
        // his inventory.
        server.runCommand(tia, "trade TradeTia");
        assertEquals("[chat] Tu ne peux pas échanger avec toi-même.", last(tia));
        server.runCommand(tom, "tradeaccept");
        assertEquals("[chat] Aucune demande d'échange en attente.", last(tom));
        server.runCommand(tia, "trade TradeTom");
        server.runCommand(tom, "tradedeny");
        assertEquals("[chat] TradeTom a refusé l'échange.", last(tia));
        server.runCommand(tom, "tradeaccept");
        assertSame(tom.inventoryMenu, tom.containerMenu);

        server.runCommand(tia, "trade TradeTom");
        Minecraft client = Minecraft.forPlayer(tom);
        assertTrue(client.drawHud().toString().contains("TradeTia"), () -> client.drawHud().toString());
        // Expiry runs on the wall clock: the 30.1 s sleep passes the 30 s request life, and one
        // server tick then removes the HUD popup and the pending request.
        Thread.sleep(30_100);
        server.tick();
        assertFalse(client.drawHud().toString().contains("TradeTia"), "the popup is gone after 30 s");
        server.runCommand(tom, "tradeaccept");
        assertEquals("[chat] Aucune demande d'échange en attente.", last(tom));
    }
}
