package com.elvelio.menu;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvelio.TestGame;
import com.elvelio.client.screen.menu.MenuScreen;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MenuNetTest {

    @TempDir
    Path dir;

    @Test
    void menuCommandOpensTheMenuScreenOnTheClient() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerPlayer alice = server.join("Alice", true);
        server.runCommand(alice, "menu");
        Minecraft client = Minecraft.forPlayer(alice);
        assertTrue(alice.received().contains("[payload] elvelio:menu_data"));
        assertInstanceOf(MenuScreen.class, client.screen());
        assertTrue(client.drawScreen().contains("Mes homes (0)"), () -> client.drawScreen().toString());
        server.stop();
    }
}
