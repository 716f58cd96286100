package com.elvelio.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elvelio.TestGame;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HomeCommandsTest {

    @TempDir
    Path dir;

    @Test
    void sethomeThenHomesListsIt() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerPlayer alice = server.join("Alice", true);
        server.runCommand(alice, "sethome base");
        server.runCommand(alice, "homes");
        assertEquals("[chat] Home « base » défini. (1/5)", alice.received().get(alice.received().size() - 2));
        assertEquals("[chat] Tes homes (1) : base", alice.received().getLast());
        server.stop();
    }
}
