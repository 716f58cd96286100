package com.elvelio.client.request;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvelio.TestGame;
import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RequestHudTest {

    @TempDir
    Path dir;

    @Test
    void aTpaRequestShowsOnTheHudAndHAcceptsIt() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerPlayer host = server.join("Hote", true);
        ServerPlayer guest = server.join("Invite", true);
        server.runCommand(guest, "tpa Hote");
        Minecraft client = Minecraft.forPlayer(host);
        client.tick();
        assertTrue(client.drawHud().containsAll(java.util.List.of("Invite veut se téléporter vers toi (30 s)", "H : accepter")),
                () -> client.drawHud().toString());

        InputConstants.setKeyDown(11, true);
        client.tick();
        InputConstants.setKeyDown(11, false);
        assertFalse(client.drawHud().contains("H : accepter"));
        assertEquals("[chat] Tu as accepté la téléportation de Invite.", host.received().getLast());
        server.stop();
    }
}
