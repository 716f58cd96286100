/*
 * Starts a test server in a JUnit temporary directory, checks that the players-sleeping-percentage
 * game rule already reads 0 with nobody having changed it, then stops the server.
 */
package com.elvelio.sleep;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elvelio.TestGame;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.gamerules.GameRules;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OneSleeperNightTest {

    @TempDir
    Path dir;

    @Test
    void theServerStartsWithOneSleeperEnough() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        assertEquals(0, server.getGameRules().get(GameRules.PLAYERS_SLEEPING_PERCENTAGE));
        server.stop();
    }
}
