/*
 * Runs the home and warp commands on a test server and checks each chat reply. It covers the
 * five-home and ten-warp limits, who may create or delete warps, and whether both survive a
 * restart through files in the world folder. Positions are checked only after twenty server ticks
 * have run.
 */
package com.elvelio.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvelio.TestGame;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Homes and warps: the commands, their limits, the admin check, and the files they are kept in. */
class HomeCommandsTest {

    @TempDir
    Path dir;

    private static String last(ServerPlayer p) {
        return p.received().getLast();
    }

    /**
     * Advances the server n ticks; the tests call it with 20 before reading a position after /home
     * or /warp.
     */
    private static void ticks(MinecraftServer server, int n) {
        for (int i = 0; i < n; i++) server.tick();
    }

    @Test
    void sethomeThenHomesListsIt() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerPlayer alice = server.join("Alice", true);
        server.runCommand(alice, "sethome base");
        server.runCommand(alice, "homes");
        // The sethome reply is second to last because the /homes answer came after it; "(1/5)"
        // counts against the five-home limit.
        assertEquals("[chat] Home « base » défini. (1/5)", alice.received().get(alice.received().size() - 2));
        assertEquals("[chat] Tes homes (1) : base", alice.received().getLast());
        server.stop();
    }

    @Test
    void fiveHomesAtMostUnknownNamesAndTheBareForms() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerPlayer p = server.join("HomeLimit", true);
        server.runCommand(p, "home");
        assertEquals("[chat] Tu n'as aucun home. Tape /sethome (ou /sethome <nom>).", last(p));
        for (String name : new String[] {"a", "b", "c", "d"}) server.runCommand(p, "sethome " + name);
        // Moves away before the bare sethome, so the home it creates holds (5, 70, 5), the
        // position checked after the later teleport.
        p.snapTo(5, 70, 5, 0, 0);
        // Without a name the home is called "home"; it is the fifth and fills the limit.
        server.runCommand(p, "sethome");
        assertEquals("[chat] Home « home » défini. (5/5)", last(p));
        server.runCommand(p, "sethome f");
        assertEquals("[chat] Limite atteinte (5 homes). /delhome pour en libérer.", last(p));
        server.runCommand(p, "sethome a"); // an existing name is moved, even at the limit
        assertEquals("[chat] Home « a » défini. (5/5)", last(p));
        server.runCommand(p, "home f");
        assertEquals("[chat] Home « f » introuvable.", last(p));
        server.runCommand(p, "delhome f");
        assertEquals("[chat] Home « f » introuvable.", last(p));
        server.runCommand(p, "delhome b");
        assertEquals("[chat] Home « b » supprimé.", last(p));
        server.runCommand(p, "homes");
        // With b deleted, the four left are listed as a, c, d, home.
        assertEquals("[chat] Tes homes (4) : a, c, d, home", last(p));
        p.snapTo(-9, 64, 3, 0, 0);
        server.runCommand(p, "home"); // goes to the home named "home"
        ticks(server, 20);
        // Twenty ticks after the bare /home, the player stands exactly on the saved (5, 70, 5).
        assertEquals(new Vec3(5, 70, 5), p.position());
        assertEquals("[chat] Téléporté au home « home ».", last(p));
        server.stop();
    }

    @Test
    void homesAndWarpsAreKeptAcrossARestart() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerPlayer p = server.join("HomeKeep", true);
        // Level 2 lets this player create the warp that is checked after the restart.
        server.setPermissionLevel(p, 2);
        p.snapTo(17, 80, -4, 45, 0);
        server.runCommand(p, "sethome maison");
        server.runCommand(p, "setwarp place");
        // Stopping writes the player store and the warp store into the world folder, and the next
        // start reads them back from the same temporary directory.
        server.stop();
        assertTrue(Files.isRegularFile(dir.resolve("world/elvelio_players.dat")));
        assertTrue(Files.isRegularFile(dir.resolve("world/elvelio_warps.dat")));

        server = TestGame.start(dir);
        p = server.join("HomeKeep", true);
        server.runCommand(p, "homes");
        assertEquals("[chat] Tes homes (1) : maison", last(p));
        server.runCommand(p, "warps");
        assertEquals("[chat] Warps (1/10) : place", last(p));
        server.runCommand(p, "home maison");
        ticks(server, 20);
        assertEquals(new Vec3(17, 80, -4), p.position());
        // Moves to the origin, so the warp teleport, not the earlier home teleport, is what brings
        // the player back to (17, 80, -4).
        p.snapTo(0, 0, 0, 0, 0);
        server.runCommand(p, "warp place");
        ticks(server, 20);
        assertEquals(new Vec3(17, 80, -4), p.position());
        assertEquals("[chat] Téléporté au warp « place ».", last(p));
        server.stop();
    }

    @Test
    void warpsNeedAnAdminAndStopAtTen() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerPlayer p = server.join("WarpUser", true);
        ServerPlayer admin = server.join("AdminServeur", true);
        ServerPlayer op = server.join("WarpOp", true);
        server.setPermissionLevel(op, 2);
        server.runCommand(p, "warps");
        assertEquals("[chat] Aucun warp pour l'instant.", last(p));
        server.runCommand(p, "setwarp w0");
        // A plain player is refused with a message naming the one account allowed; below, an op of
        // level 2 is also let in.
        assertEquals("[chat] Seul AdminServeur peut créer des warps.", last(p));
        server.runCommand(admin, "setwarp w0");
        assertEquals("[chat] Warp « w0 » créé.", last(admin));
        server.runCommand(p, "delwarp w0");
        assertEquals("[chat] Seul AdminServeur peut supprimer des warps.", last(p));
        // w1 to w9 from the op, plus the admin account's w0, make ten, which is the limit.
        for (int i = 1; i < 10; i++) server.runCommand(op, "setwarp w" + i);
        assertEquals("[chat] Warp « w9 » créé.", last(op));
        server.runCommand(op, "setwarp w10");
        assertEquals("[chat] Limite de 10 warps atteinte.", last(op));
        // Setting a name that already exists is accepted at the limit and keeps the count at ten.
        server.runCommand(op, "setwarp w3"); // an existing warp can be moved at the limit
        assertEquals("[chat] Warp « w3 » créé.", last(op));
        server.runCommand(p, "warps");
        assertEquals("[chat] Warps (10/10) : w0, w1, w2, w3, w4, w5, w6, w7, w8, w9", last(p));
        // w10 was refused earlier and never existed, so deleting it is reported as not found.
        server.runCommand(op, "delwarp w10");
        assertEquals("[chat] Warp « w10 » introuvable.", last(op));
        server.runCommand(admin, "delwarp w0");
        assertEquals("[chat] Warp « w0 » supprimé.", last(admin));
        // After the admin account deletes it, the warp is gone for every player.
        server.runCommand(p, "warp w0");
        assertEquals("[chat] Warp « w0 » introuvable.", last(p));
        server.stop();
    }
}
