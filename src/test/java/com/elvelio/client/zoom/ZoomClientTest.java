/*
 * Checks that the zoom is on only while key 27 is held and no screen is open, and that the game
 * renderer's field of view follows it: 70 normally, and 70 / ZoomClient.FACTOR while zoomed.
 */
package com.elvelio.client.zoom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvelio.TestGame;
import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZoomClientTest {

    @TempDir
    Path dir;

    /** ZoomFovMixin, applied by the stand-in's loader, divides the client's field of view while the zoom is active. */
    @Test
    void zoomIsActiveWhileXIsHeldAndNoScreenIsOpen() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        Minecraft client = Minecraft.forPlayer(server.join("Guetteur", true));
        GameRenderer renderer = client.gameRenderer;
        assertFalse(ZoomClient.active());
        assertEquals(70.0F, renderer.getFov());
        InputConstants.setKeyDown(27, true);
        assertTrue(ZoomClient.active());
        assertEquals(70.0F / ZoomClient.FACTOR, renderer.getFov());
        // Opening the menu screen turns the zoom off, and brings the view back to 70, even though
        // key 27 is still down.
        server.runCommand(client.serverPlayer(), "menu");
        assertFalse(ZoomClient.active());
        assertEquals(70.0F, renderer.getFov());
        // Releases the key before stopping, since setKeyDown is a static call and the key would
        // otherwise stay down for later tests.
        InputConstants.setKeyDown(27, false);
        server.stop();
    }
}
