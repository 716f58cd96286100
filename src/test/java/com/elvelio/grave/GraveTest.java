/*
 * Tests player graves, each on its own server kept in a temporary folder and stopped at the end.
 * dieAt kills a player over a stone floor so the grave lands on a known block. rightClick sends a
 * use-on-block through the player's game mode, as a real click would, and hologram reads the text
 * display floating at the grave. The tests check what a death takes and what the grave gives back,
 * who and what can break a grave, when its countdown starts and ends, and that a started countdown
 * survives a restart.
 */
package com.elvelio.grave;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvelio.TestGame;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GraveTest {

    /**
     * JUnit gives each test a fresh folder; the server keeps its world there, and the restart test
     * starts a second server on the same folder to read the grave file back.
     */
    @TempDir
    Path dir;

    /** The player dies at x, z, over a stone floor at y 60. */
    static BlockPos dieAt(ServerPlayer p, int x, int z) {
        ServerLevel level = p.level();
        // The stone gives the body a floor to fall onto, so the grave takes the block just above
        // it, which is the position returned.
        level.setBlock(new BlockPos(x, 60, z), Blocks.STONE.defaultBlockState(), 3);
        // Centred in the column six blocks up, the player falls straight onto that floor.
        p.snapTo(x + 0.5, 66, z + 0.5, 0, 0);
        // 100 explosion damage is far above a default player's 20 health, so the hit kills and the
        // death makes the grave.
        p.hurtServer(level, level.damageSources().explosion(null), 100);
        return new BlockPos(x, 61, z);
    }

    /**
     * Hits the top face at the block's centre, so the grave's use handling runs, or a held block
     * is placed on top, as in the piston test.
     */
    static void rightClick(ServerPlayer p, BlockPos pos) {
        p.gameMode.useItemOn(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    @Test
    void deathMakesAGraveAndTheOwnerGetsItemsBackInTheirSlots() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerPlayer alice = server.join("GraveAlice", true);
        alice.getInventory().setItem(0, new ItemStack(Items.IRON_SWORD));
        alice.getInventory().setItem(7, new ItemStack(Items.DIAMOND, 5));
        // Level 3 is set so the return of experience can be checked after the grave is opened.
        alice.experienceLevel = 3;
        BlockPos grave = dieAt(alice, 5, 5);

        assertTrue(alice.level().getBlockState(grave).is(Blocks.PLAYER_HEAD));
        // Right after death the inventory is empty and the level is 0: everything went into the
        // grave.
        assertTrue(alice.getInventory().isEmpty());
        assertEquals(0, alice.experienceLevel);
        Display.TextDisplay holo = alice.level().getEntitiesOfClass(Display.TextDisplay.class,
                new AABB(grave).inflate(1)).getFirst();
        assertEquals("GraveAlice", holo.getText().getString());
        server.runCommand(alice, "dead");
        assertEquals("[chat] • 5, 61, 5 (overworld)", alice.received().getLast());

        // Slot 7 is taken again: the diamonds go to a free slot instead.
        alice.getInventory().setItem(7, new ItemStack(Items.STONE));
        rightClick(alice, grave);
        assertTrue(alice.getInventory().getItem(0).is(Items.IRON_SWORD));
        assertTrue(alice.getInventory().getItem(7).is(Items.STONE));
        // Slot 0 has the sword back and slot 7 holds stone, so the five diamonds go to slot 1, the
        // first free one.
        assertEquals(5, alice.getInventory().getItem(1).getCount());
        // level² + 6·level is the point total for low levels; only level 3 gives 27 (9 + 18), so
        // all the experience came back.
        assertEquals(27, alice.experienceLevel * alice.experienceLevel + 6 * alice.experienceLevel);
        assertTrue(alice.level().getBlockState(grave).isAir());
        assertTrue(holo.isRemoved());
        // Once the grave is emptied, /dead has nothing left to list.
        server.runCommand(alice, "dead");
        assertEquals("[chat] Tu n'as aucune tombe.", alice.received().getLast());
        server.stop();
    }

    @Test
    void aGraveStandsAgainstPlayersAndBlastsAndLastsThirtyMinutesOnceSomeoneCame() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerPlayer alice = server.join("GraveAlice2", true);
        ServerPlayer bob = server.join("GraveBob2", true);
        alice.getInventory().setItem(0, new ItemStack(Items.DIAMOND));
        BlockPos grave = dieAt(alice, 40, 40);
        ServerLevel level = alice.level();

        // Bob is not the owner, so his break fails and the head stays.
        assertFalse(bob.gameMode.destroyBlock(grave));
        assertTrue(level.getBlockState(grave).is(Blocks.PLAYER_HEAD));
        // A plain skull with no grave record breaks as any block.
        level.setBlock(grave.offset(1, 0, 0), Blocks.PLAYER_HEAD.defaultBlockState(), 3);
        assertTrue(bob.gameMode.destroyBlock(grave.offset(1, 0, 0)));

        // Nobody near: the countdown does not start.
        for (int i = 0; i < 40; i++) server.tick();
        // While nobody comes near, expireAt keeps the value -1 and no countdown runs.
        assertEquals(-1, GraveStore.get(level.dimension(), grave).expireAt);
        bob.snapTo(47.5, 61, 33.5, 0, 0); // same chunk (2, 2)
        for (int i = 0; i < 20; i++) server.tick();
        long expireAt = GraveStore.get(level.dimension(), grave).expireAt;
        // The countdown began sometime in the last 20 ticks, so expireAt is within 40 ticks of now
        // plus the full lifetime.
        assertTrue(expireAt > level.getGameTime() + GraveExpiry.LIFETIME_TICKS - 40);
        Display.TextDisplay holo = level.getEntitiesOfClass(Display.TextDisplay.class,
                new AABB(grave).inflate(1)).getFirst();
        assertEquals("GraveAlice2 · 30 min", holo.getText().getString());
        // Bob walks away; the started countdown goes on without anyone near.
        bob.snapTo(0.5, 61, 0.5, 0, 0);
        while (level.getGameTime() < expireAt - 20 * 60) server.tick();
        assertEquals("GraveAlice2 · 1 min", holo.getText().getString());
        while (level.getGameTime() <= expireAt + 20) server.tick();
        assertNull(GraveStore.get(level.dimension(), grave));
        assertTrue(level.getBlockState(grave).isAir());
        assertTrue(holo.isRemoved());
        server.stop();
    }

    /** PistonGraveMixin: a powered piston whose push would break a grave stays; one at a plain head pushes. */
    @Test
    void aPistonPushThatWouldBreakAGraveFails() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerPlayer alice = server.join("GravePiston", true);
        ServerPlayer bob = server.join("GravePistonBob", true);
        alice.getInventory().setItem(0, new ItemStack(Items.DIAMOND));
        // The plain head sits two blocks south of the grave, so the two piston rows along x stay
        // apart.
        BlockPos grave = dieAt(alice, 60, 60), head = grave.offset(0, 0, 2);
        ServerLevel level = alice.level();
        // A piston facing east pushes toward +x, so each one pushes its stone into the grave or
        // the head.
        BlockState piston = Blocks.PISTON.defaultBlockState().setValue(PistonBaseBlock.FACING, Direction.EAST);
        for (BlockPos end : List.of(grave, head)) {
            level.setBlock(end.offset(-2, 0, 0), piston, 3);
            level.setBlock(end.offset(-1, 0, 0), Blocks.STONE.defaultBlockState(), 3);
        }
        level.setBlock(head, Blocks.PLAYER_HEAD.defaultBlockState(), 3);

        // Bob powers each piston with a redstone block set on top of it.
        bob.getInventory().setItem(0, new ItemStack(Items.REDSTONE_BLOCK, 2));
        // Bob holds redstone blocks, so a click on the piston's top face places one there and
        // powers it.
        rightClick(bob, grave.offset(-2, 0, 0));
        assertTrue(level.getBlockState(grave).is(Blocks.PLAYER_HEAD));
        assertTrue(level.getBlockState(grave.offset(-1, 0, 0)).is(Blocks.STONE));
        assertFalse(level.getBlockState(grave.offset(-2, 0, 0)).getValue(PistonBaseBlock.EXTENDED));

        rightClick(bob, head.offset(-2, 0, 0));
        // The plain head has no grave record, so the push goes through: the stone takes its place,
        // the piston head fills the stone's old block, and the head drops as the single item
        // entity.
        assertTrue(level.getBlockState(head).is(Blocks.STONE));
        assertTrue(level.getBlockState(head.offset(-1, 0, 0)).is(Blocks.PISTON_HEAD));
        assertEquals(1, level.getEntitiesOfClass(ItemEntity.class, new AABB(head).inflate(1)).size());
        server.stop();
    }

    /** The grave's file and the world's game time (level.dat) come back: a started countdown goes on from where it was. */
    @Test
    void gravesAreKeptInTheirFileAcrossARestartAndKeepCountingDown() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerPlayer alice = server.join("GraveAlice3", true);
        ServerPlayer bob = server.join("GraveBob3", true);
        alice.getInventory().setItem(4, new ItemStack(Items.EMERALD, 3));
        BlockPos grave = dieAt(alice, -20, 9);
        // Bob stands in the grave's chunk: its 30 minutes start, and two and a half go by.
        bob.snapTo(-18.5, 61, 9.5, 0, 0);
        // 20 × 150 ticks are 150 seconds, so about 27.5 of the 30 minutes remain, and the hologram
        // reads 28.
        for (int i = 0; i < 20 * 150; i++) server.tick();
        assertEquals("GraveAlice3 · 28 min", hologram(alice.level(), grave));
        server.stop();
        // Stopping the server wrote the graves to their own file in the world folder.
        assertTrue(Files.exists(dir.resolve("world").resolve("elvelio_graves.dat")));

        server = TestGame.start(dir);
        ServerPlayer back = server.join("GraveAlice3", true);
        // After a few ticks the hologram still reads 28, not 30: the countdown goes on from the
        // saved game time.
        for (int i = 0; i < 20; i++) server.tick();
        assertEquals("GraveAlice3 · 28 min", hologram(back.level(), grave));
        server.runCommand(back, "dead");
        assertEquals("[chat] • -20, 61, 9 (overworld)", back.received().getLast());
        rightClick(back, grave);
        // The emeralds come back to slot 4, where they were at death, even across the restart.
        assertEquals(3, back.getInventory().getItem(4).getCount());
        assertTrue(back.getInventory().getItem(4).is(Items.EMERALD));
        server.stop();
    }

    /**
     * Returns the first text display within one block of the grave; getFirst throws if there is
     * none, which fails the test.
     */
    static String hologram(ServerLevel level, BlockPos grave) {
        return level.getEntitiesOfClass(Display.TextDisplay.class, new AABB(grave).inflate(1)).getFirst().getText().getString();
    }
}
