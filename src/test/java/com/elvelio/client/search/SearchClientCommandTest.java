/*
 * Sends the client-side "chercher" command through a test player's connection and checks the
 * messages that come back to that player. The first test puts two elevators in a sorter 10 blocks
 * away and expects a search_ping payload followed by a chat answer. The second covers a radius
 * above the limit, an ambiguous name and an unknown name.
 */
package com.elvelio.client.search;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elvelio.TestGame;
import com.elvelio.registry.ModBlocks;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SearchClientCommandTest {

    @TempDir
    Path dir;

    private static List<String> chercher(ServerPlayer p, String text) {
        // Keeps the message count from before sending, so only the replies to this one command are
        // returned, as an unmodifiable copy.
        int from = p.received().size();
        Minecraft.forPlayer(p).getConnection().sendCommand("chercher " + text);
        return List.copyOf(p.received().subList(from, p.received().size()));
    }

    @Test
    void chercherResolvesTheNameAndAsksTheServer() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerLevel level = server.overworld();
        ServerPlayer ann = server.join("Ann", true);
        level.setBlock(new BlockPos(-10, 0, 0), ModBlocks.SORTER.defaultBlockState(), 3);
        ((Container) level.getBlockEntity(new BlockPos(-10, 0, 0))).setItem(0, new ItemStack(ModBlocks.ELEVATOR, 2));

        // The padded, upper-case name still resolves to the elevator, so surrounding spaces and
        // letter case are ignored.
        assertEquals(List.of("[payload] elvelio:search_ping", "[chat] Élévateur : Trieur à 10 blocs (2×)"),
                chercher(ann, "  ÉLÉVATEUR "));
        server.stop();
    }

    @Test
    void aTrailingNumberIsTheClampedRadiusAndBadNamesAreRefused() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerPlayer ann = server.join("Ann", true);
        // A radius of 999 is answered with 128 blocks, so the trailing number is clamped rather
        // than refused.
        assertEquals(List.of("[chat] Aucun coffre avec « Élévateur » à moins de 128 blocs."), chercher(ann, "elvelio:elevator 999"));
        assertEquals(List.of("[chat] Plusieurs objets possibles : Planteur en fer, Planteur en or, Planteur en diamant, "
                + "Planteur en netherite. Précise le nom (Tab pour compléter)."), chercher(ann, "planteur"));
        // The trailing 12 is taken as the radius, and "gelée" matches no item, so only the refusal
        // comes back.
        assertEquals(List.of("[chat] Aucun objet ne s'appelle « gelée »."), chercher(ann, "gelée 12"));
        server.stop();
    }
}
