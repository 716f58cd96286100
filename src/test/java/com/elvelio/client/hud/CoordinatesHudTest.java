/*
 * Checks the coordinates HUD on one client: the block position and the day count are drawn, the
 * day advances after a full day of level ticks, and the lines disappear while the debug screen
 * shows.
 */
package com.elvelio.client.hud;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvelio.TestGame;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CoordinatesHudTest {

    @TempDir
    Path dir;

    @Test
    void theHudShowsTheBlockPositionAndTheDayUnlessTheDebugScreenShows() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerPlayer walker = server.join("Marcheur", true);
        walker.snapTo(12.7, 64, -3.2, 0, 0);
        Minecraft client = Minecraft.forPlayer(walker);
        client.tick();
        // Position (12.7, 64, -3.2) is floored to blocks 12, 64 and -4, not rounded toward zero.
        assertTrue(client.drawHud().containsAll(java.util.List.of("X 12  Y 64  Z -4", "Jour 0")), () -> client.drawHud().toString());

        // 24000 level ticks are one Minecraft day, taking the count from 0 to 1.
        for (int i = 0; i < 24000; i++) walker.level().tick();
        assertTrue(client.drawHud().contains("Jour 1"));

        client.getDebugOverlay().toggleOverlay();
        assertFalse(client.drawHud().contains("Jour 1"));
        client.getDebugOverlay().toggleOverlay();
        server.stop();
    }
}
