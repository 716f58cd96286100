/*
 * Checks the find and chercherid commands in a world with elevators in sorters, on the ground,
 * placed as blocks and in a player's inventory. find lists every place nearest first, for the
 * player admitted to it, and is unknown to other players. chercherid answers with the nearest
 * container only, preceded by a search_ping payload, and refuses radii above 128.
 */
package com.elvelio.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvelio.TestGame;
import com.elvelio.registry.ModBlocks;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SearchCommandsTest {

    @TempDir
    Path dir;

    /** A sorter (a container block) at x, 0, 0 holding that many elevators. */
    static void sorterWithElevators(ServerLevel level, int x, int count) {
        BlockPos pos = new BlockPos(x, 0, 0);
        level.setBlock(pos, ModBlocks.SORTER.defaultBlockState(), 3);
        ((Container) level.getBlockEntity(pos)).setItem(0, new ItemStack(ModBlocks.ELEVATOR, count));
    }

    private static List<String> run(MinecraftServer server, ServerPlayer p, String command) {
        int from = p.received().size();
        server.runCommand(p, command);
        return List.copyOf(p.received().subList(from, p.received().size()));
    }

    @Test
    void findListsEveryPlaceNearestFirstForTheAdmittedPlayerOnly() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerLevel level = server.overworld();
        ServerPlayer admin = server.join("ExampleAdmin", true);
        ServerPlayer bob = server.join("Bob", true);
        // Bob stands 1000 blocks out holding 16 elevators, far past the default 128-block radius.
        bob.snapTo(1000.5, 0, 0.5, 0, 0);
        bob.getInventory().add(new ItemStack(ModBlocks.ELEVATOR, 16));
        sorterWithElevators(level, 20, 40);
        sorterWithElevators(level, 200, 5);
        level.addFreshEntity(new ItemEntity(level, 5.5, 0, 5.5, new ItemStack(ModBlocks.ELEVATOR, 3)));
        // Two adjacent placed blocks come out as a single line: the nearer one at x 3, with "2
        // dans le coin".
        level.setBlock(new BlockPos(3, 0, 0), ModBlocks.ELEVATOR.defaultBlockState(), 3);
        level.setBlock(new BlockPos(4, 0, 0), ModBlocks.ELEVATOR.defaultBlockState(), 3);

        // The ground stack, 5 east and 5 south of the asker, is √50 ≈ 7.1 blocks away, shown as 7.
        // The sorter at x 200 is missing at the default radius, yet the stack Bob carries 1000
        // blocks away is listed.
        assertEquals(List.of("[chat] ── Élévateur : 4 endroits ──",
                "[chat] • 3 0 0 — bloc posé (2 dans le coin) (3 blocs)",
                "[chat] • 5 0 5 — par terre, 3× (7 blocs)",
                "[chat] • 20 0 0 — Trieur, 40× (20 blocs)",
                "[chat] • 1000 0 0 — sur Bob, 16× (1000 blocs)"), run(server, admin, "find elvelio:elevator"));
        // With a radius of 256, the x-200 sorter appears as the fifth line, between the x-20
        // sorter and Bob.
        assertEquals("[chat] • 200 0 0 — Trieur, 5× (200 blocs)", run(server, admin, "find elvelio:elevator 256").get(4));
        assertEquals(List.of("[chat] Aucun « Aimant » à moins de 128 blocs (chunks chargés seulement)."),
                run(server, admin, "find elvelio:aimant"));

        // Without permission, find returns 0 with the dispatcher's unknown-command reply, so the
        // command stays hidden from Bob.
        assertEquals(0, server.runCommand(bob, "find elvelio:elevator"));
        assertTrue(bob.received().getLast().startsWith("[chat] Unknown or incomplete command"));
        server.stop();
    }

    @Test
    void chercheridAnswersTheNearestContainerAndPingsIt() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerLevel level = server.overworld();
        ServerPlayer ann = server.join("Ann", true);
        sorterWithElevators(level, 20, 30);
        // The sorter at x -10 is nearer than the one at x 20, so it is the only answer.
        sorterWithElevators(level, -10, 2);

        assertEquals(List.of("[payload] elvelio:search_ping", "[chat] Élévateur : Trieur à 10 blocs (2×)"),
                run(server, ann, "chercherid elvelio:elevator"));
        // A radius of 9 just leaves out the sorter 10 blocks away.
        assertEquals(List.of("[chat] Aucun coffre avec « Élévateur » à moins de 9 blocs."),
                run(server, ann, "chercherid elvelio:elevator 9"));
        // Unlike the client-side chercher, which clamps its radius, this command rejects 200 while
        // parsing the argument, with an integer bound of 128.
        assertTrue(run(server, ann, "chercherid elvelio:elevator 200").getFirst().startsWith("[chat] Integer must not be more than 128"));
        server.stop();
    }
}
