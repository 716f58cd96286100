package com.elvelio.client.zoom;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvelio.TestGame;
import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZoomClientTest {

    @TempDir
    Path dir;

    /** ZoomFovMixin divides the field of view while this is true. */
    @Test
    void zoomIsActiveWhileXIsHeldAndNoScreenIsOpen() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        Minecraft client = Minecraft.forPlayer(server.join("Guetteur", true));
        assertFalse(ZoomClient.active());
        InputConstants.setKeyDown(27, true);
        assertTrue(ZoomClient.active());
        server.runCommand(client.serverPlayer(), "menu");
        assertFalse(ZoomClient.active());
        InputConstants.setKeyDown(27, false);
        server.stop();
    }
}
