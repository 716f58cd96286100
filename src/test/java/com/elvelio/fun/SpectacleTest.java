/*
 * Checks a show started by pressing three keys together on a player's client: the server lifts the
 * player in flight, holds the flying speed at zero and shields the player from damage, then gives
 * flight back and keeps the shield a while longer. It also checks the refusals, each with its
 * action-bar message: not yet standing still, recently hurt, riding, or three shows already
 * running. Finally it checks that a reopened world keeps no hits or protection from the previous
 * server. Key presses tick only the client, and the server's clock moves only through the ticks
 * helper.
 */
package com.elvelio.fun;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvelio.TestGame;
import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpectacleTest {

    /**
     * The three key codes held down together. pressCombination sets all of them for a single
     * client tick.
     */
    private static final int[] COMBINATION = {228, 229, 8};

    @TempDir
    Path dir;
    MinecraftServer server;

    @AfterEach
    void stop() {
        server.stop();
    }

    /** Presses the three keys on that player's client for one tick, then lets them go. */
    private static void pressCombination(ServerPlayer player) {
        Minecraft client = Minecraft.forPlayer(player);
        for (int key : COMBINATION) InputConstants.setKeyDown(key, true);
        client.tick();
        for (int key : COMBINATION) InputConstants.setKeyDown(key, false);
        client.tick();
    }

    /**
     * Advances only the server. No client tick runs here, so the client's key state stays as it
     * was last set.
     */
    private void ticks(int n) {
        for (int i = 0; i < n; i++) server.tick();
    }

    @Test
    void theKeyCombinationStartsTheShowOnceThePlayerStoodStill() throws Exception {
        server = TestGame.start(dir);
        ServerPlayer alice = server.join("Spectatrice", true);
        pressCombination(alice);
        // At tick 0 the player has not stood still long enough, so the first press only gets this
        // prompt.
        assertEquals("[actionbar] Reste immobile pour lancer le spectacle.", alice.received().getLast());

        // 41 server ticks without moving are enough for the second press to start the show.
        ticks(41);
        pressCombination(alice);
        assertTrue(alice.getAbilities().flying);
        ticks(100);
        assertTrue(alice.getY() > 1.5, "carried up above where it started");
        // While the player is carried, the flying speed is 0; the usual 0.05 comes back at the
        // end.
        assertEquals(0f, alice.getAbilities().getFlyingSpeed());
        // Protected during the show.
        assertFalse(alice.hurtServer(alice.level(), alice.level().damageSources().explosion(null), 4));

        // At the end the flight is given back, and the protection lasts the landing.
        ticks(245);
        // At 100 + 245 = 345 ticks after the start the show is over and flying is off.
        assertFalse(alice.getAbilities().flying);
        assertEquals(0.05f, alice.getAbilities().getFlyingSpeed());
        assertFalse(alice.hurtServer(alice.level(), alice.level().damageSources().explosion(null), 4));
        // After 101 more ticks, 446 after the start, the same explosion hurts again.
        ticks(101);
        assertTrue(alice.hurtServer(alice.level(), alice.level().damageSources().explosion(null), 4));
    }

    @Test
    void aRecentHitRidingOrThreeShowsRefuse() throws Exception {
        server = TestGame.start(dir);
        // Six players: 0 to 2 fill the running shows, 3 is refused, 4 gets hurt and 5 rides 4.
        ServerPlayer[] players = new ServerPlayer[6];
        for (int i = 0; i < players.length; i++) players[i] = server.join("Public" + i, true);
        ticks(41);
        // The hit comes just before the press, so the 10 s wait named in the message is still
        // running.
        players[4].hurtServer(players[4].level(), players[4].level().damageSources().explosion(null), 1);
        pressCombination(players[4]);
        assertEquals("[actionbar] Tu as reçu des dégâts : attends 10 s.", players[4].received().getLast());

        players[5].startRiding(players[4]);
        pressCombination(players[5]);
        assertEquals("[actionbar] Descends de ta monture d'abord.", players[5].received().getLast());

        // Players 0 to 2 each start a show, so the fourth request is refused and player 3 is left
        // on the ground.
        for (int i = 0; i < 3; i++) pressCombination(players[i]);
        pressCombination(players[3]);
        assertEquals("[actionbar] Un spectacle est déjà en cours.", players[3].received().getLast());
        assertFalse(players[3].getAbilities().flying);
    }

    @Test
    void aReopenedWorldForgetsTheLastServersHitsAndProtection() throws Exception {
        server = TestGame.start(dir);
        ServerPlayer shown = server.join("Montreur", true);
        ServerPlayer hit = server.join("Blessé", true);
        ticks(41);
        pressCombination(shown);
        // 250 ticks after the show started at tick 41, it is still running, since the first test's
        // show ended only 345 ticks in.
        ticks(250);
        // The hit lands right before the stop, so its 10 s wait would still block a press if it
        // survived the restart.
        hit.hurtServer(hit.level(), hit.level().damageSources().explosion(null), 1);
        server.stop();

        // The reopened world counts its ticks from zero again.
        server = TestGame.start(dir);
        shown = server.join("Montreur", true);
        hit = server.join("Blessé", true);
        ticks(41);
        // After the restart, the show's protection from the old server is gone.
        assertTrue(shown.hurtServer(shown.level(), shown.level().damageSources().explosion(null), 4));
        pressCombination(hit);
        // The supplier prints the messages received if the assertion fails.
        assertTrue(hit.getAbilities().flying, hit.received()::toString);
    }
}
