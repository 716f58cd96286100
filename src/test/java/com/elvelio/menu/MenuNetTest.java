/*
 * Drives the menu from real clients. Each test starts a server in a temporary folder, joins
 * players, and works their clients with key presses, typed characters and clicks at fixed screen
 * coordinates. It then checks the chat and action-bar lines the players received, the text the
 * screen draws, and where teleports put them. The clicks depend on the page layout, so any change
 * in tile positions moves the targets. The server is stopped after each test.
 */
package com.elvelio.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvelio.TestGame;
import com.elvelio.client.screen.menu.MenuScreen;
import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The J menu: /menu and the J key bring MenuNet's data to MenuScreen, whose buttons send their
 * actions back to the server; the favourites and their keys; the name check on actions.
 */
class MenuNetTest {

    // Root page tiles (427×240 GUI, no pending request): the favourite row, then two columns.
    private static final int FAV_Y = 46, LEFT = 57, RIGHT = 215, HOMES = 74, TPA = 102, SPAWN = 130, BACK = 158;
    /**
     * Key code that press() sends to open the menu, in the same numbering as the Enter (40) and
     * Backspace (42) events used below.
     */
    private static final int J = 13;

    @TempDir
    Path dir;

    /**
     * Each test starts the server itself; stop() closes it after the test.
     */
    private MinecraftServer server;

    @AfterEach
    void stop() {
        server.stop();
    }

    private static String last(ServerPlayer p) {
        // getLast throws on an empty list, which fails the test.
        return p.received().getLast();
    }

    private void ticks(int n) {
        for (int i = 0; i < n; i++) server.tick();
    }

    private static void click(Minecraft client, int x, int y) {
        // The 5-pixel offset puts the click inside the tile at x, y rather than on its edge.
        client.mouseClicked(new MouseButtonEvent(x + 5, y + 5, 1));
    }

    /** Presses and releases a key, with a client tick in between. */
    private static void press(Minecraft client, int key) {
        InputConstants.setKeyDown(key, true);
        client.tick();
        // No tick follows the release, so the client only sees it on its next tick.
        InputConstants.setKeyDown(key, false);
    }

    private static String drawn(Minecraft client) {
        // One joined string can be searched with contains and printed as the failure message.
        return String.join(" | ", client.drawScreen());
    }

    @Test
    void menuCommandOpensTheMenuScreenOnTheClient() throws Exception {
        server = TestGame.start(dir);
        ServerPlayer alice = server.join("Alice", true);
        server.runCommand(alice, "menu");
        Minecraft client = Minecraft.forPlayer(alice);
        // /menu answers with the menu data payload, and the client turns that into MenuScreen.
        assertTrue(alice.received().contains("[payload] elvelio:menu_data"));
        assertInstanceOf(MenuScreen.class, client.screen());
        assertTrue(client.drawScreen().contains("Mes homes (0)"), () -> client.drawScreen().toString());
    }

    @Test
    void theJKeyOpensTheMenuWhoseTilesTeleportAndEditHomes() throws Exception {
        server = TestGame.start(dir);
        ServerPlayer p = server.join("MenuTiles", true);
        ServerPlayer op = server.join("MenuOp", true);
        server.setPermissionLevel(op, 2);
        op.snapTo(-20, 66, 4, 0, 0);
        // The operator sets a warp so the Warps tile has one entry to click.
        server.runCommand(op, "setwarp phare");
        Minecraft c = Minecraft.forPlayer(p);
        press(c, J);
        assertInstanceOf(MenuScreen.class, c.screen());
        assertTrue(drawn(c).contains("Revenir en arrière"));

        p.snapTo(10, 64, 10, 0, 0);
        click(c, LEFT, HOMES);           // « Mes homes »
        click(c, 65, 210);               // « + Créer »
        click(c, 108, 58);               // into the name box, pre-filled with "home"
        c.charTyped(new CharacterEvent('!', 0));
        c.keyPressed(new KeyEvent(40));  // Enter: "home!" is refused on the client
        assertTrue(drawn(c).contains("Lettres, chiffres, - et _ seulement (32 caractères max)"));
        c.keyPressed(new KeyEvent(42));  // Backspace
        c.keyPressed(new KeyEvent(40));
        // The chat line is second to last because the server sends the refreshed menu right after
        // it.
        assertEquals("[chat] Home « home » défini. (1/5)", p.received().get(p.received().size() - 2));
        assertTrue(drawn(c).contains("Mes homes (1)"), drawn(c)); // the server sends the menu again

        p.snapTo(50, 64, 50, 0, 0);
        click(c, RIGHT, SPAWN);          // « Aller au spawn »
        // A teleport tile closes the screen; the move itself happens during the 20 ticks waited
        // next.
        assertNull(c.screen());
        ticks(20);
        assertEquals(new Vec3(0.5, 0, 0.5), p.position());
        press(c, J);
        click(c, LEFT, BACK);            // « Revenir en arrière »
        ticks(20);
        // Back returns the player to where he stood before the spawn teleport.
        assertEquals(new Vec3(50, 64, 50), p.position());
        press(c, J);
        click(c, LEFT, HOMES);
        // At y 46 is the first entry of the list, here the home « home ».
        click(c, 108, 46);               // the home « home »
        ticks(20);
        assertEquals(new Vec3(10, 64, 10), p.position());
        press(c, J);
        click(c, RIGHT, HOMES);          // « Warps (1) »
        click(c, 108, 46);               // « phare »
        ticks(20);
        assertEquals(new Vec3(-20, 66, 4), p.position());
        press(c, J);
        click(c, LEFT, HOMES);
        // Supprimer switches the list to delete mode, so the next click on the home removes it.
        click(c, 265, 210);              // « Supprimer »
        click(c, 108, 46);
        assertEquals("[chat] Home « home » supprimé.", p.received().get(p.received().size() - 2));
        assertTrue(drawn(c).contains("Mes homes (0)"), drawn(c));
    }

    @Test
    void requestsAndAfkFromTheMenu() throws Exception {
        server = TestGame.start(dir);
        ServerPlayer ana = server.join("MenuAna", true);
        ServerPlayer ben = server.join("MenuBen", true);
        ben.snapTo(33, 64, 33, 0, 0);
        Minecraft a = Minecraft.forPlayer(ana);
        Minecraft b = Minecraft.forPlayer(ben);
        press(a, J);
        click(a, LEFT, TPA);             // « Rejoindre un joueur »
        click(a, 64, 46);                // the head of MenuBen
        assertEquals("[chat] Demande de téléportation envoyée à MenuBen.", last(ana));
        press(b, J);
        assertTrue(drawn(b).contains("Accepter MenuAna"), drawn(b));
        // With Ana's request pending, Ben's first row at y 74 holds Accept on the left and Refuse
        // on the right.
        click(b, LEFT, 74);              // « Accepter MenuAna »
        ticks(20);
        // Accepting moves Ana to Ben's position.
        assertEquals(new Vec3(33, 64, 33), ana.position());

        press(a, J);
        click(a, RIGHT, TPA);            // « Amener un joueur »
        click(a, 64, 46);
        press(b, J);
        click(b, RIGHT, 74);             // « Refuser »
        assertEquals("[chat] MenuBen a refusé ta téléportation.", last(ana));

        press(a, J);
        click(a, LEFT, SPAWN);           // « Échanger des objets »
        click(a, 64, 46);
        // Ben's offer is second to last because another line reaches him after it.
        assertEquals("[chat] MenuAna te propose un échange : /tradeaccept ou /tradedeny.",
                ben.received().get(ben.received().size() - 2));

        press(a, J);
        click(a, LEFT, 214);             // « AFK (déco auto) »
        click(a, 105, 62);               // « 5 min »
        assertEquals("[actionbar] AFK : déconnexion dans 5 min", last(ana));
        press(a, J);
        // The root page shows the running AFK timer.
        assertTrue(drawn(a).contains("AFK : 5 min"), drawn(a));
        click(a, LEFT, 214);
        click(a, 153, 118);              // « Annuler l'AFK »
        assertEquals("[actionbar] AFK annulé", last(ana));
    }

    @Test
    void favouritesAreSetInTheMenuAndRunByClickOrKey() throws Exception {
        server = TestGame.start(dir);
        ServerPlayer p = server.join("MenuFav", true);
        p.snapTo(7, 64, -7, 0, 0);
        server.runCommand(p, "sethome base");
        Minecraft c = Minecraft.forPlayer(p);
        server.runCommand(p, "menu");
        click(c, LEFT, FAV_Y);           // empty slot 1 opens the picker
        assertTrue(drawn(c).contains("Favori 1"), drawn(c));
        click(c, 108, 94);               // « Home : base »
        assertTrue(drawn(c).contains("★ base"), drawn(c));
        // x 136 is the second favourite slot; y 46 in the picker is the spawn entry.
        click(c, 136, FAV_Y);            // slot 2 → « Aller au spawn »
        click(c, 108, 46);
        p.snapTo(90, 64, 90, 0, 0);
        click(c, LEFT, FAV_Y);           // click = go
        ticks(20);
        assertEquals(new Vec3(7, 64, -7), p.position());

        KeyMapping key = KeyMapping.byName("key.elvelio.favorite2");
        // The second favourite key is bound to key code 10 for one press.
        key.setKey(new InputConstants.Key(InputConstants.Type.KEYBOARD, 10)); // bound to G
        press(c, 10);
        // Unbinding it at once keeps the key from firing in later steps.
        key.setKey(InputConstants.UNKNOWN);
        ticks(20);
        assertEquals(new Vec3(0.5, 0, 0.5), p.position());

        server.runCommand(p, "menu");
        InputConstants.setKeyDown(InputConstants.KEY_LSHIFT, true);
        click(c, LEFT, FAV_Y);           // shift + click = change
        InputConstants.setKeyDown(InputConstants.KEY_LSHIFT, false);
        click(c, 108, 118);              // « Retirer ce favori »
        assertFalse(drawn(c).contains("★ base"), drawn(c));
        // Empty strings mark empty slots, so only slot 2 still holds spawn.
        assertEquals(List.of("", "spawn", "", ""), MenuFavorites.of(p));
    }

    @Test
    void actionsWithAMalformedNameAreDropped() throws Exception {
        server = TestGame.start(dir);
        ServerPlayer p = server.join("MenuCheck", true);
        Minecraft.forPlayer(p);
        // Well-formed names reach the handler, which answers even when the home or player does not
        // exist.
        ClientPlayNetworking.send(new MenuNet.Action("home", "nope"));
        assertEquals("[chat] Home « nope » introuvable.", last(p));
        ClientPlayNetworking.send(new MenuNet.Action("tpa", "Ghost"));
        assertEquals("[chat] Joueur « Ghost » introuvable / hors-ligne.", last(p));
        int before = p.received().size();
        // Each pair breaks the name rules or carries a value the action does not take; none of
        // them gets a reply, and no favourite is set.
        for (String[] a : new String[][] {{"home", "../nope"}, {"warp", "a b"}, {"sethome", ""},
                {"delhome", "x;y"}, {"tpa", "§cGhost"}, {"trade", "a b"},
                {"favset1:home", "x y"}, {"afk", "0"}, {"fav", "5"}}) {
            ClientPlayNetworking.send(new MenuNet.Action(a[0], a[1]));
        }
        assertEquals(before, p.received().size());
        assertEquals(List.of("", "", "", ""), MenuFavorites.of(p));
    }
}
