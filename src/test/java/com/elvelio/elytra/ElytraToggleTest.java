/*
 * Checks that a fresh press of the jump key while gliding closes the elytra, while a key already
 * held when the glide began, or kept held, does not. Only a release followed by a new press
 * counts. The key state is set through InputConstants, and the client is ticked after each change.
 */
package com.elvelio.elytra;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvelio.TestGame;
import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ElytraToggleTest {
    static final int SPACE = 44;

    @TempDir
    Path dir;
    MinecraftServer server;
    ServerPlayer eve;
    Minecraft client;

    @BeforeEach
    void start() throws Exception {
        server = TestGame.start(dir);
        eve = server.join("EveElytra", true);
        client = Minecraft.forPlayer(eve);
    }

    @AfterEach
    void stop() {
        // The key state is set through a static call, so it is released here to keep it from
        // carrying into the next test.
        InputConstants.setKeyDown(SPACE, false);
        server.stop();
    }

    private void jump(boolean down) {
        // The client must tick after each change to read the key and react to it.
        InputConstants.setKeyDown(SPACE, down);
        client.tick();
    }

    @Test
    void aNewJumpPressInFlightStopsTheGlide() {
        eve.startFallFlying();
        jump(false);
        jump(true);
        assertFalse(eve.isFallFlying());
    }

    @Test
    void aJumpHeldFromTakeoffOrHeldOnDoesNotClose() {
        jump(true);
        eve.startFallFlying();
        jump(true);
        jump(true);
        assertTrue(eve.isFallFlying());
        // Released once in the air, the next press closes.
        jump(false);
        jump(true);
        assertFalse(eve.isFallFlying());
    }
}
