/*
 * Checks the per-player stats command on a test server: after scripted mining, a kill, movement,
 * experience and a death, the lines the command sends are compared with the expected text.
 * Movement is fed by teleporting the player between server ticks, and the second test shows which
 * moves and experience changes count.
 */
package com.elvelio.stats;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elvelio.TestGame;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StatsTrackerTest {

    @TempDir
    Path dir;

    private static List<String> stats(MinecraftServer server, ServerPlayer p) {
        // Noting the message count first keeps messages from earlier actions out of the result.
        int from = p.received().size();
        server.runCommand(p, "stats");
        return p.received().subList(from, p.received().size());
    }

    @Test
    void statsShowWhatThePlayerDid() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerPlayer sam = server.join("Sam", true);
        ServerLevel level = server.overworld();
        level.setBlock(new BlockPos(2, 0, 2), Blocks.STONE.defaultBlockState(), 3);
        sam.gameMode.destroyBlock(new BlockPos(2, 0, 2));
        Villager villager = new Villager(EntityType.VILLAGER, level);
        level.addFreshEntity(villager);
        // A damage source with sam as the attacker and 100 damage kills the villager, which counts
        // as sam's one kill.
        villager.hurtServer(level, new DamageSource(new DamageType("player"), sam), 100);
        server.tick();
        // Walking is measured between ticks, so this move after a tick is what makes the 5 blocks
        // walked.
        sam.snapTo(3.5, 0, 4.5, 0, 0);
        sam.giveExperiencePoints(12);
        server.tick();
        // An explosion with no attacker and 100 damage kills sam, giving the one death.
        sam.hurtServer(level, level.damageSources().explosion(null), 100);

        assertEquals(List.of("[chat] ── Stats de Sam ──", "[chat] Blocs minés : 1", "[chat] Blocs parcourus : 5",
                "[chat] Mobs tués : 1", "[chat] Morts : 1", "[chat] XP gagné : 12", "[chat] Temps de jeu : 0h 0m"),
                stats(server, sam));
        server.stop();
    }

    @Test
    void onlyHorizontalWalkingAndXpGainsCount() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerPlayer tom = server.join("Tom", true);
        tom.giveExperiencePoints(20);
        tom.snapTo(40.5, 0, 0.5, 0, 0);
        server.tick(); // first tick after joining: baseline only, wherever the player is
        // Climbing 60 blocks straight up adds nothing, as only horizontal movement counts.
        tom.snapTo(40.5, 60, 0.5, 0, 0); // climbing
        server.tick();
        // 100 blocks in one tick counts as a teleport, not walking; spending 15 XP does not lower
        // the gained total.
        tom.snapTo(140.5, 60, 0.5, 0, 0); // a teleport (10 blocks or more in a tick)
        tom.giveExperiencePoints(-15); // xp spent
        server.tick();
        // A 3 by 4 horizontal step is 5 blocks, the only distance counted; these 4 points are the
        // only XP counted, since the 20 came before the baseline tick.
        tom.snapTo(143.5, 60, 4.5, 0, 0);
        tom.giveExperiencePoints(4);
        server.tick();

        List<String> lines = stats(server, tom);
        // Indexes 2 and 5 follow the line order in the first test: blocks walked and XP gained.
        assertEquals("[chat] Blocs parcourus : 5", lines.get(2));
        assertEquals("[chat] XP gagné : 4", lines.get(5));
        server.stop();
    }
}
