/*
 * Tests the /afk command against a live test server: its chat and action-bar replies, the JSON
 * list of AFK names written in the server folder, and the "AFK " tab-list prefix. The tests then
 * check how each session ends: by /afk off, by moving, by the deadline, or by leaving. Each test
 * starts its own server, and players' received messages are read newest-last.
 */
package com.elvelio.afk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvelio.TestGame;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AfkManagerTest {

    @TempDir
    Path dir;

    /**
     * The server keeps this file in its folder; "[]" means nobody is AFK, and each AFK player adds
     * a quoted name.
     */
    private String afkFile() throws Exception {
        return Files.readString(dir.resolve("elvelio_afk.json"));
    }

    /** The player's name as the tab list of that player's client shows it (ServerPlayerAfkTabMixin). */
    private static boolean tabPrefixed(ServerPlayer p) {
        String name = p.getName().getString();
        // A null tab display name means the client shows the plain name, so the check then
        // compares the plain name.
        Component shown = Minecraft.forPlayer(p).getConnection().getPlayerInfo(name).getTabListDisplayName();
        return (shown == null ? name : shown.getString()).equals("AFK " + name);
    }

    @Test
    void afkShowsTheCountdownListsThePlayerAndOffCancels() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerPlayer ann = server.join("Ann", true);
        assertEquals("[]", afkFile());
        server.runCommand(ann, "afk");
        // A bare /afk with no session running prints usage; the same command during a session
        // reports the time left.
        assertEquals("[chat] Usage : /afk <minutes> (déconnexion auto, annulée si tu bouges) ou /afk off", ann.received().getLast());

        server.runCommand(ann, "afk 5");
        assertEquals("[actionbar] AFK : déconnexion dans 5 min", ann.received().getLast());
        assertEquals("[\"Ann\"]", afkFile());
        assertTrue(tabPrefixed(ann));
        server.runCommand(ann, "afk");
        assertEquals("[chat] AFK en cours : déconnexion dans 5 min. /afk off pour annuler.", ann.received().getLast());

        server.runCommand(ann, "afk off");
        assertEquals("[actionbar] AFK annulé", ann.received().getLast());
        assertEquals("[]", afkFile());
        assertFalse(tabPrefixed(ann));
        server.stop();
    }

    @Test
    void movingAfterTheGraceCancelsSmallShiftsDoNot() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerPlayer ann = server.join("Ann", true);
        ServerPlayer ben = server.join("Ben", true);
        server.runCommand(ann, "afk 5");
        server.runCommand(ben, "afk 5");
        ann.snapTo(3.5, 0, 0.5, 0, 0); // within the first second: the anchor follows
        server.tick();
        // Waits past the one-second grace so the anchor stops following the player.
        Thread.sleep(1100);
        // A shift of 0.4 blocks from the anchor at 3.5 is small enough to keep the session.
        ann.snapTo(3.9, 0, 0.5, 0, 0);
        server.tick();
        assertTrue(tabPrefixed(ann));

        // One full block from the anchor cancels, and so does Ben's switch to the Nether at
        // unchanged coordinates.
        ann.snapTo(4.5, 0, 0.5, 0, 0);
        ben.teleportTo(server.getLevel(Level.NETHER), ben.getX(), ben.getY(), ben.getZ(), Set.of(), 0, 0, true);
        server.tick();
        assertEquals("[actionbar] AFK annulé : tu as bougé", ann.received().getLast());
        assertEquals("[actionbar] AFK annulé : tu as bougé", ben.received().getLast());
        assertFalse(tabPrefixed(ann) || tabPrefixed(ben));
        assertEquals("[]", afkFile());
        server.stop();
    }

    @Test
    void theDeadlineDisconnectsAndTheBarCountsDown() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerPlayer ann = server.join("Ann", true);
        ServerPlayer ben = server.join("Ben", true);
        server.runCommand(ann, "afk 1");
        server.runCommand(ben, "afk 2");
        assertEquals("[actionbar] AFK : déconnexion dans 1 min", ann.received().getLast());
        // Allows 70 seconds for the 1-minute deadline, ticking every half second, so a missed
        // disconnect fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 70_000;
        while (server.getPlayerList().getPlayers().contains(ann) && System.currentTimeMillis() < end) {
            Thread.sleep(500);
            server.tick();
        }
        assertEquals("[disconnect] Déconnecté (AFK)", ann.received().getLast());
        assertFalse(server.getPlayerList().getPlayers().contains(ann));
        Thread.sleep(200); // Ben started a little later
        server.tick();
        // After about a minute, Ben's 2-minute timer shows 1 min left and only his name remains in
        // the file.
        assertEquals("[actionbar] AFK : déconnexion dans 1 min", ben.received().getLast());
        assertEquals("[\"Ben\"]", afkFile());

        // Leaving the server also ends the session and empties the file.
        server.leave(ben);
        assertEquals("[]", afkFile());
        server.stop();
    }
}
