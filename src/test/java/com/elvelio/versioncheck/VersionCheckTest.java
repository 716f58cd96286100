/*
 * Starts a test game in a fresh temporary directory for each test and logs players in, either with
 * a boolean flag or with a map of mod ids to versions, then checks who gets a player back and what
 * refusal text the server keeps for each name. The first test covers an accepted client, one
 * joining with the flag false and one with an older version; the second follows a refused client
 * to its disconnect screen and clicks its reason lines; the third shows that only mods the server
 * has are compared.
 */
package com.elvelio.versioncheck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvelio.TestGame;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VersionCheckTest {

    @TempDir
    Path dir;

    @Test
    void matchingClientGetsInOthersAreRefusedWithTheListedMessage() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        // An accepted login yields a player and leaves no refusal recorded under that name.
        assertNotNull(server.join("Vera", true));
        assertNull(server.loginRefusal("Vera"));

        assertNull(server.join("Nomod", false));
        // Every refusal ends with the link on its own line after a newline; a join with the flag
        // false gets this one-line message, not the per-mod list that a version map produces.
        assertEquals("[ElveLio] Mod requis manquant (version 1.0.0).\nhttp://mods.example/mod/",
                server.loginRefusal("Nomod").getString());

        assertNull(server.join("Old", Map.of("elvelio", "0.9.0")));
        assertEquals("[ElveLio] Mods manquants ou mauvaises versions :\n- elvelio version 0.9.0 (requis 1.0.0)\n"
                + "http://mods.example/mod/", server.loginRefusal("Old").getString());
        assertTrue(server.getPlayerList().getPlayers().stream().noneMatch(p -> p.getName().getString().equals("Old")));
        server.stop();
    }

    @Test
    void aRefusedClientWithTheModSeesWhyAndItsLinkAsksToOpen() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        assertNull(server.join("Old", Map.of("elvelio", "0.9.0")));
        Minecraft client = Minecraft.getInstance();
        DisconnectedScreen screen = assertInstanceOf(DisconnectedScreen.class, client.screen());
        assertTrue(client.drawScreen().containsAll(List.of("[ElveLio] Mods manquants ou mauvaises versions :",
                "- elvelio version 0.9.0 (requis 1.0.0)", "http://mods.example/mod/")), client.drawScreen()::toString);
        // The reason's lines start at y 110, 9 pixels each: the first one has no link.
        client.mouseClicked(new MouseButtonEvent(213, 114, 1));
        assertSame(screen, client.screen());
        // y 132 is 22 pixels below 110, so at 9 pixels a line it falls in the third line (128 to
        // 136), the link, and the click opens a confirmation screen rather than the link itself.
        client.mouseClicked(new MouseButtonEvent(213, 132, 1));
        assertInstanceOf(ConfirmLinkScreen.class, client.screen());
        assertTrue(client.drawScreen().contains("http://mods.example/mod/"), client.drawScreen()::toString);
        server.stop();
    }

    @Test
    void onlyModsTheServerHasAreCompared() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        // The server has no cloth-config: whatever the client has of it is not checked.
        assertNotNull(server.join("Cloth", Map.of("elvelio", "1.0.0", "cloth-config", "0.1")));
        // A client answering nothing for a mod the server has lists it as missing.
        assertNull(server.join("Bare", Map.of("cloth-config", "0.1")));
        assertEquals("[ElveLio] Mods manquants ou mauvaises versions :\n- elvelio manquant (requis 1.0.0)\n"
                + "http://mods.example/mod/", server.loginRefusal("Bare").getString());
        server.stop();
    }
}
