/*
 * Tests the elevator block through server ticks and the player's last client input. A jump or a
 * sneak moves the player to the next elevator above or below in the same column, and a second
 * press soon after goes to the last floor in that direction. Each floor change sends an action bar
 * line with the floor number and, once set, the floor's name. Names are entered on a client screen
 * opened by right-clicking, are shared by touching elevators, are refused from far away, and are
 * saved in a world file that a restart reads back.
 */
package com.elvelio.elevator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvelio.TestGame;
import com.elvelio.client.elevator.ElevatorNameScreen;
import com.elvelio.registry.ModBlocks;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ElevatorTest {

    /**
     * JUMP sets only its fifth flag and SNEAK only its sixth; every other field stays false.
     */
    private static final Input JUMP = new Input(false, false, false, false, true, false, false);
    private static final Input SNEAK = new Input(false, false, false, false, false, true, false);

    @TempDir
    Path dir;

    /** Elevators at x, z on each of the given heights; the player stands on the first. */
    static void tower(ServerPlayer p, int x, int z, int... ys) {
        for (int y : ys) p.level().setBlock(new BlockPos(x, y, z), ModBlocks.ELEVATOR.defaultBlockState(), 3);
        // The player stands on the lowest listed elevator at its block centre, so a floor at
        // height y is reached at y + 1.
        p.snapTo(x + 0.5, ys[0] + 1, z + 0.5, 0, 0);
        p.setOnGround(true);
    }

    static void press(MinecraftServer server, ServerPlayer p, Input input, int ticks) {
        // The same input stays in effect for every tick of the loop, which is how a held key is
        // simulated.
        p.setLastClientInput(input);
        for (int i = 0; i < ticks; i++) server.tick();
    }

    static void rightClick(ServerPlayer p, BlockPos pos) {
        p.gameMode.useItemOn(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    @Test
    void jumpAndSneakMoveOneFloorAndTheActionBarNamesIt() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerPlayer p = server.join("ElevRider", true);
        tower(p, 0, 0, 60, 65, 70);
        // One idle tick is enough for the first action bar line, floor 1 of 3.
        press(server, p, Input.EMPTY, 1);
        assertEquals("[actionbar] Étage 1/3", p.received().getLast());
        press(server, p, JUMP, 1);
        // A jump from the elevator at 60 lands on the one at 65, that is at y 66.
        assertEquals(66, p.getY());
        assertEquals("[actionbar] Étage 2/3", p.received().getLast());
        // Held down: the next floor only after the cooldown.
        press(server, p, JUMP, 8);
        assertEquals(66, p.getY());
        // After a move, a held jump waits eight ticks and moves again on the ninth, from 66 to 71.
        press(server, p, JUMP, 1);
        assertEquals(71, p.getY());
        press(server, p, JUMP, 20); // top: nowhere to go
        assertEquals(71, p.getY());
        // Sneaking goes down from 71 to 66; the last move was long ago, so no cooldown applies.
        press(server, p, SNEAK, 5);
        assertEquals(66, p.getY());
        // A floor with no room to stand is skipped.
        p.level().setBlock(new BlockPos(0, 61, 0), Blocks.STONE.defaultBlockState(), 3);
        // The stone at y 61 fills the space above the lowest elevator, so from 66 there is no
        // usable floor below.
        press(server, p, SNEAK, 9);
        assertEquals(66, p.getY());
        server.stop();
    }

    @Test
    void aDoubleTapGoesToTheLastFloor() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerPlayer p = server.join("ElevDouble", true);
        tower(p, 20, 0, 60, 64, 68, 72, 76);
        press(server, p, JUMP, 1);
        // A single tap moves one floor, from 60 to 64, landing at 65.
        assertEquals(65, p.getY());
        press(server, p, Input.EMPTY, 1);
        press(server, p, JUMP, 1);
        // A second tap two ticks after the first goes straight to the top elevator at 76, landing
        // at 77.
        assertEquals(77, p.getY());
        assertEquals("[actionbar] Étage 5/5", p.received().getLast());
        press(server, p, Input.EMPTY, 10);
        press(server, p, SNEAK, 1);
        press(server, p, Input.EMPTY, 1);
        press(server, p, SNEAK, 1);
        // The same double tap downward goes from 77 to the lowest floor, landing at 61.
        assertEquals(61, p.getY());
        // Two presses more than 8 ticks apart are two single steps.
        press(server, p, Input.EMPTY, 10);
        press(server, p, JUMP, 1);
        press(server, p, Input.EMPTY, 9);
        press(server, p, JUMP, 1);
        // With ten ticks between them, the taps give 61 to 65 and then 65 to 69, each a single
        // step.
        assertEquals(69, p.getY());
        server.stop();
    }

    @Test
    void rightClickOpensTheNamingScreenAndTheNameGoesToTheGroupAndItsFile() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerPlayer p = server.join("ElevNamer", true);
        ServerLevel level = p.level();
        tower(p, 40, 0, 60, 65);
        // side touches ground along x, so the two form one group and share its name.
        BlockPos ground = new BlockPos(40, 60, 0), side = new BlockPos(41, 60, 0);
        level.setBlock(side, ModBlocks.ELEVATOR.defaultBlockState(), 3);
        Minecraft client = Minecraft.forPlayer(p);

        rightClick(p, ground);
        // The server asks the client to open the screen with a payload; the screen appears only
        // once the client has ticked.
        assertTrue(p.received().contains("[payload] elvelio:elevator_open"));
        client.tick();
        assertInstanceOf(ElevatorNameScreen.class, client.screen());
        assertTrue(client.drawScreen().contains("Nom de l'étage"));
        for (char c : " Hall§c ".toCharArray()) client.charTyped(new CharacterEvent(c));
        client.keyPressed(new KeyEvent(40));
        assertNull(client.screen());
        // The typed " Hall§c " is stored as Hallc: the outer spaces and the section sign are
        // removed.
        assertEquals("Hallc", ElevatorNames.get(level, ground));
        assertEquals("Hallc", ElevatorNames.get(level, side));
        press(server, p, JUMP, 1);
        // After a jump up, nine sneak ticks wait out the cooldown and bring the player back to
        // floor 1, where the action bar adds the name after a colon.
        press(server, p, SNEAK, 9);
        assertEquals("[actionbar] Étage 1/2 : Hallc", p.received().getLast());

        // A new block beside a named one takes its name; a removed one drops it.
        BlockPos third = new BlockPos(40, 60, 1);
        level.setBlock(third, ModBlocks.ELEVATOR.defaultBlockState(), 3);
        assertEquals("Hallc", ElevatorNames.get(level, third));
        level.removeBlock(third, false);
        assertEquals("", ElevatorNames.get(level, third));
        // Sneaking: no screen. From afar, a rename is refused.
        p.setShiftKeyDown(true);
        int before = p.received().size();
        rightClick(p, ground);
        // No new message of any kind reaches the player, so no open payload was sent.
        assertEquals(before, p.received().size());
        p.setShiftKeyDown(false);
        p.snapTo(40.5, 61, 20.5, 0, 0);
        ClientPlayNetworking.send(new ElevatorNet.Rename(ground, "Loin"));
        assertEquals("Hallc", ElevatorNames.get(level, ground));
        server.stop();

        // Stopping writes the names to elvelio_elevators.dat in the world folder, and a new start
        // on the same folder reads side's name back.
        assertTrue(Files.exists(dir.resolve("world").resolve("elvelio_elevators.dat")));
        server = TestGame.start(dir);
        assertEquals("Hallc", ElevatorNames.get(server.overworld(), side));
        server.stop();
    }
}
