/*
 * Exercises the top, seen and near commands with several test players joined. Blocks mined through
 * a player's game mode feed the "blocs" ranking. Join and leave times feed seen and the stored
 * playtime. The player store written to elvelio_players.dat on stop is read back directly through
 * SafeNbt and also by a restarted server.
 */
package com.elvelio.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvelio.TestGame;
import com.elvelio.util.SafeNbt;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlayerInfoCommandsTest {

    @TempDir
    Path dir;

    private static List<String> run(MinecraftServer server, ServerPlayer p, String command) {
        int from = p.received().size();
        // Every command here must return 1, except "top foo", the one unknown category, which must
        // return 0; the helper then returns only the lines this command added.
        assertEquals(command.equals("top foo") ? 0 : 1, server.runCommand(p, command));
        return List.copyOf(p.received().subList(from, p.received().size()));
    }

    private static void mine(ServerPlayer p, int blocks) {
        // Places stone at (5, 0, i) and breaks it through the player's game mode, so each block
        // counts as mined by that player; every player reuses the same row of spots.
        for (int i = 0; i < blocks; i++) {
            BlockPos pos = new BlockPos(5, 0, i);
            p.level().setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
            p.gameMode.destroyBlock(pos);
        }
    }

    private static final String CHOICES = "[chat] Catégories : blocs · kills · morts · temps · distance · xp";

    @Test
    void topRanksTheTenBestAndAnUnknownCategoryGetsTheList() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerPlayer ann = server.join("Ann", true);
        mine(ann, 3);
        ServerPlayer ben = server.join("Ben", true);
        mine(ben, 2);
        for (int i = 0; i < 10; i++) mine(server.join("Extra" + i, true), 1);

        List<String> top = run(server, ann, "top");
        // A header, ten rank lines and the category line make twelve, so two of the ten one-block
        // players are left out.
        assertEquals(12, top.size());
        assertEquals(List.of("[chat] ── Top Blocs minés ──", "[chat] 1. Ann — 3", "[chat] 2. Ben — 2"), top.subList(0, 3));
        // The regex accepts any extra player with 1, so the check does not depend on which tied
        // player comes tenth.
        assertTrue(top.get(10).matches("\\[chat] 10\\. Extra\\d — 1"), top.get(10));
        assertEquals(CHOICES, top.get(11));

        // The category name is matched regardless of letter case.
        assertEquals(List.of("[chat] ── Top Morts ──"), run(server, ann, "top MORTS").subList(0, 1));
        assertEquals(List.of("[chat] Catégorie « foo » inconnue.", CHOICES), run(server, ann, "top foo"));
        server.stop();
    }

    @Test
    void seenTellsOnlineLastSeenOrUnknownAndTheStoreSurvivesARestart() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerPlayer ann = server.join("Ann", true);
        ServerPlayer ben = server.join("Ben", true);
        mine(ben, 2);
        assertEquals(List.of("[chat] Ben est en ligne en ce moment."), run(server, ann, "seen ben"));
        // Waits 1.1 s so the session lasts over a second before Ben leaves; the playtime check
        // below relies on this.
        Thread.sleep(1100);
        server.leave(ben);
        String seen = run(server, ann, "seen ben").getFirst();
        assertTrue(seen.matches("\\[chat] Ben : vu à l'instant \\(le \\d\\d/\\d\\d/\\d{4} à \\d\\d:\\d\\d\\)\\."), seen);
        assertEquals(List.of("[chat] Joueur « Zoe » inconnu sur ce serveur."), run(server, ann, "seen Zoe"));
        server.stop();
        var saved = SafeNbt.read(dir.resolve("world/elvelio_players.dat")).getListOrEmpty("players");
        long benPlaytime = -1;
        for (int i = 0; i < saved.size(); i++) {
            var tag = saved.getCompoundOrEmpty(i);
            // A missing name reads as "" and a missing playtime as 0, so benPlaytime stays -1 only
            // if no entry is named Ben.
            if (tag.getStringOr("name", "").equals("Ben")) benPlaytime = tag.getLongOr("playtime", 0);
        }
        assertEquals(1, benPlaytime); // the 1.1 s session, in whole seconds

        server = TestGame.start(dir);
        ann = server.join("Ann", true);
        // The seen line after the restart equals the one from before, so the last-seen time is
        // stored rather than recomputed.
        assertEquals(seen, run(server, ann, "seen Ben").getFirst());
        // Ben leads with the 2 blocks mined before the restart; no one mines anything in this
        // session.
        assertEquals("[chat] 1. Ben — 2", run(server, ann, "top blocs").get(1));
        server.stop();
    }

    @Test
    void nearListsOthersNearestFirstWithDirectionHeightAndDimension() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerPlayer ann = server.join("Ann", true);
        assertEquals(List.of("[chat] Personne d'autre en ligne."), run(server, ann, "near"));
        ServerPlayer dee = server.join("Dee", true);
        // Dee is sent to the Nether, so her line names only the dimension and comes after everyone
        // in the asker's dimension.
        dee.teleportTo(server.getLevel(Level.NETHER), 0.5, 0, 0.5, Set.of(), 0, 0, true);
        server.join("Ben", true).snapTo(10.5, 0, -9.5, 0, 0);
        server.join("Cy", true).snapTo(1.5, 20, 0.5, 0, 0);
        server.join("Eli", true).snapTo(0.5, -30, 40.5, 0, 0);

        // The expected lines fit an asker at x 0.5, y 0, z 0.5. Cy is 1 block east and 20 up; Ben
        // is 10 east and 10 north, √200 ≈ 14.1, shown as 14; Eli is 40 south and 30 down. The
        // lines are ordered nearest first.
        assertEquals(List.of("[chat] ── Joueurs en ligne ──", "[chat] • Cy — juste à côté (20 blocs plus haut)",
                "[chat] • Ben — 14 blocs au nord-est", "[chat] • Eli — 40 blocs au sud (30 blocs plus bas)",
                "[chat] • Dee — dans le Nether"), run(server, ann, "near"));
        server.stop();
    }
}
