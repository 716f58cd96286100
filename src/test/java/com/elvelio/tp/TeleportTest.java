/*
 * Runs the teleport commands on a live test game, with wall-clock expiry and drawing on the
 * client. Commands go through server.runCommand, replies are read from each player's received list
 * of "[chat]" and "[payload]" lines, and time moves by server ticks. Each test assigns the server
 * field, so the AfterEach stop tears it down even after a failed assertion. The popup helper shows
 * what the request prompt draws on that player's HUD.
 */
package com.elvelio.tp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvelio.TestGame;
import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /tpa, /tpahere, /tpaccept, /tpdeny with the request popup; /spawn and /back through the warm-up. */
class TeleportTest {

    @TempDir
    Path dir;

    private MinecraftServer server;

    @AfterEach
    void stop() {
        server.stop();
    }

    /**
     * Returns the newest line of the player's received log, which right after runCommand is that
     * command's reply.
     */
    private static String last(ServerPlayer p) {
        return p.received().getLast();
    }

    private void ticks(int n) {
        for (int i = 0; i < n; i++) server.tick();
    }

    /** What the request popup of that player's client draws on the HUD. */
    private static List<String> popup(ServerPlayer p) {
        Minecraft client = Minecraft.forPlayer(p);
        client.tick();
        // The client tick runs first so the prompt state is current. Only the two prompt lines are
        // kept, picked out by their endings: the countdown line ends in " s)", as in "(30 s)", and
        // the key hint in " : accepter". An empty list means no prompt is shown.
        return client.drawHud().stream().filter(s -> s.endsWith(" s)") || s.endsWith(" : accepter")).toList();
    }

    private static void hurt(ServerPlayer p) {
        // One point of generic damage with no attacker, enough to count as hurt for the teleport
        // rules.
        p.hurtServer(p.level(), new DamageSource(new DamageType("generic"), null), 1.0F);
    }

    @Test
    void tpaAcceptedWithTheKeyTeleportsAfterTheWarmup() throws Exception {
        server = TestGame.start(dir);
        ServerPlayer ana = server.join("TpAna", true);
        ServerPlayer ben = server.join("TpBen", true);
        ben.snapTo(100, 64, 0, 0, 0);
        server.runCommand(ana, "tpa TpBen");
        assertEquals("[chat] Demande de téléportation envoyée à TpBen.", last(ana));
        assertTrue(ben.received().contains("[chat] TpAna veut se téléporter vers toi. /tpaccept ou /tpdeny (30s)."));
        // The prompt payload comes after the chat line, so it is the last thing ben received, and
        // the popup then has two lines.
        assertEquals("[payload] elvelio:request_prompt", last(ben));
        assertEquals(List.of("TpAna veut se téléporter vers toi (30 s)", "H : accepter"), popup(ben));

        InputConstants.setKeyDown(11, true); // H, the accept key
        // popup is called here for its client tick, which reads the held key and sends the accept.
        popup(ben);
        InputConstants.setKeyDown(11, false);
        assertTrue(ben.received().contains("[chat] Tu as accepté la téléportation de TpAna."));
        assertEquals(List.of(), popup(ben));
        // The warm-up is 20 ticks: after 19, ana is still at her join point (0.5, 0, 0.5), and the
        // 20th moves her to ben at (100, 64, 0).
        ticks(19);
        assertEquals(new Vec3(0.5, 0, 0.5), ana.position());
        ticks(1);
        assertEquals(new Vec3(100, 64, 0), ana.position());
        assertEquals("[chat] Téléporté au joueur TpBen.", last(ana));
    }

    @Test
    void requestsToOneselfUnknownDeniedTpahereAndGoneRequester() throws Exception {
        server = TestGame.start(dir);
        ServerPlayer ana = server.join("TqAna", true);
        ServerPlayer ben = server.join("TqBen", true);
        ana.snapTo(-40, 70, 8, 0, 0);
        // A request to oneself, an unknown name, and an accept or deny with nothing pending each
        // get a refusal and create no request.
        server.runCommand(ana, "tpa TqAna");
        assertEquals("[chat] Tu ne peux pas te téléporter à toi-même.", last(ana));
        server.runCommand(ana, "tpahere Personne");
        assertEquals("[chat] Joueur « Personne » introuvable / hors-ligne.", last(ana));
        server.runCommand(ben, "tpaccept");
        assertEquals("[chat] Aucune demande de téléportation en attente.", last(ben));
        server.runCommand(ben, "tpdeny");
        assertEquals("[chat] Aucune demande de téléportation en attente.", last(ben));

        // tpahere words the prompt as a summons; deny answers both sides and clears ben's popup.
        server.runCommand(ana, "tpahere TqBen");
        assertEquals(List.of("TqAna te demande de venir (30 s)", "H : accepter"), popup(ben));
        server.runCommand(ben, "tpdeny");
        assertEquals("[chat] Demande refusée.", last(ben));
        assertEquals("[chat] TqBen a refusé ta téléportation.", last(ana));
        assertEquals(List.of(), popup(ben));

        // An accepted tpahere moves the target, ben, to ana's spot after the 20-tick warm-up.
        server.runCommand(ana, "tpahere TqBen");
        server.runCommand(ben, "tpaccept");
        ticks(20);
        assertEquals(new Vec3(-40, 70, 8), ben.position());
        assertEquals("[chat] Téléporté au joueur TqAna.", last(ben));

        server.runCommand(ana, "tpa TqBen");
        // ana leaving before the answer makes tpaccept report that she is no longer online.
        server.leave(ana);
        server.runCommand(ben, "tpaccept");
        assertEquals("[chat] Le joueur n'est plus connecté.", last(ben));
    }

    @Test
    void anUnansweredRequestExpiresAfterThirtySeconds() throws Exception {
        server = TestGame.start(dir);
        ServerPlayer ana = server.join("TxAna", true);
        ServerPlayer ben = server.join("TxBen", true);
        server.runCommand(ana, "tpa TxBen");
        // One tick so the prompt is up before the wait.
        ticks(1);
        assertEquals(2, popup(ben).size());
        // Expiry runs on the wall clock, not ticks. The 30.1 s sleep is 100 ms past the 30 s life,
        // and one tick later the server sends exactly one new prompt payload and no chat line,
        // which clears the popup.
        Thread.sleep(30_100);
        int before = ben.received().size();
        ticks(1);
        assertEquals(List.of("[payload] elvelio:request_prompt"), ben.received().subList(before, ben.received().size()));
        assertEquals(List.of(), popup(ben));
        server.runCommand(ben, "tpaccept");
        assertEquals("[chat] Aucune demande de téléportation en attente.", last(ben));
    }

    @Test
    void spawnThenBackThenTheCooldown() throws Exception {
        server = TestGame.start(dir);
        ServerPlayer ana = server.join("TsAna", true);
        server.runCommand(ana, "back");
        assertEquals("[chat] Aucune position précédente.", last(ana));
        ana.snapTo(30, 65, -7, 90, 10);
        // A stone block at (0, 0, 0) takes the spawn spot, so spawn puts her on top at y 1 instead
        // of y 0.
        server.overworld().setBlock(new BlockPos(0, 0, 0), Blocks.STONE.defaultBlockState(), 3);
        server.runCommand(ana, "spawn");
        ticks(20);
        assertEquals(new Vec3(0.5, 1, 0.5), ana.position()); // the spawn block is taken: on top of it
        assertEquals("[chat] Téléporté au spawn.", last(ana));
        // /back returns to where she stood before /spawn, (30, 65, -7).
        server.runCommand(ana, "back");
        ticks(20);
        assertEquals(new Vec3(30, 65, -7), ana.position());
        assertEquals("[chat] Téléporté au position précédente.", last(ana));
        // A second /spawn stores a new back position, but /back now hits the cooldown the previous
        // /back started, reported as a wait beginning with 5m.
        server.runCommand(ana, "spawn");
        ticks(20);
        server.runCommand(ana, "back");
        assertTrue(last(ana).startsWith("[chat] /back en récupération — attends 5m "), last(ana));
    }

    @Test
    void damageRefusesThenCancelsTheWarmupAndKeepsTheBackPosition() throws Exception {
        server = TestGame.start(dir);
        ServerPlayer ana = server.join("TdAna", true);
        ana.snapTo(12, 64, 12, 0, 0);
        server.runCommand(ana, "spawn");
        ticks(20);
        // Damage just before /back blocks the command with a 6 second wait.
        hurt(ana);
        server.runCommand(ana, "back");
        assertEquals("[chat] Tu as reçu des dégâts — attends 6 s avant de te téléporter.", last(ana));
        // By the second /back the damage block no longer applies: a warm-up starts, which only the
        // cancel message below can show.
        ticks(100);
        server.runCommand(ana, "back"); // the position was kept and no cooldown started
        ticks(10);
        // Damage 10 ticks into the 20-tick warm-up cancels it, so she stays at the spawn point
        // (0.5, 0, 0.5).
        hurt(ana);
        ticks(10);
        assertEquals("[chat] Téléportation annulée — tu as reçu des dégâts.", last(ana));
        assertEquals(new Vec3(0.5, 0, 0.5), ana.position());
    }
}
