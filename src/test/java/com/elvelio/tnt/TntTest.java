/*
 * Drives a running test game through the mod's TNT. Each test starts a server in the JUnit temp
 * directory, joins players and builds blocks with setBlock. It then acts as a player, through
 * useOn or a key press on that player's client, and moves time with server.tick(). The helper near
 * reads results back from entities in the level, and outlinesDrawn reads them from a client frame
 * of the same player. The tests cover priming by flint and steel and by redstone, blast shape and
 * chaining, the detonator's target list, and the nuke's staged carve and its undo.
 */
package com.elvelio.tnt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvelio.TestGame;
import com.elvelio.registry.ModBlocks;
import com.elvelio.registry.ModComponents;
import com.elvelio.registry.ModItems;
import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TntTest {

    /**
     * JUnit gives each test method a fresh directory, so each server starts on its own world
     * files.
     */
    @TempDir
    Path dir;

    /**
     * Uses the main-hand item on the top face of pos, with the hit point at the block's center, as
     * a right-click on a block would on the server. The returned result lets tests tell a handled
     * use (SUCCESS) from an ignored one (PASS).
     */
    static InteractionResult useOn(ServerPlayer p, BlockPos pos) {
        return p.gameMode.useItemOn(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /**
     * AABB(pos) is the 1×1×1 cell and inflate(0.5) widens it to 2×2×2 around the same center,
     * enough to catch an entity spawned at the block's center.
     */
    static <T extends Entity> List<T> near(ServerLevel level, Class<T> type, BlockPos pos) {
        return level.getEntitiesOfClass(type, new AABB(pos).inflate(0.5));
    }

    /** One level frame on the player's client: the outlines PreviewOutlines submits. */
    static int outlinesDrawn(ServerPlayer p) {
        // The tick comes before the draw so the frame reflects the detonator state changed since
        // the last call; the detonator test calls this after each change to the list.
        Minecraft client = Minecraft.forPlayer(p);
        client.tick();
        return client.drawLevel();
    }

    @Test
    void flintAndSteelPrimesThePowerTntWhoseBlastCarvesChainsAndSparesGraves() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerPlayer alice = server.join("TntAlice", true);
        ServerLevel level = alice.level();
        // A stone slab 7×7 under the TNT, obsidian in it, more TNT on it, and a grave.
        for (int x = -3; x <= 3; x++)
            for (int z = -3; z <= 3; z++)
                for (int y = 61; y <= 63; y++) level.setBlock(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState(), 3);
        // The obsidian sits inside the layer the blast must clear, to check that this block
        // survives while the stone around it goes.
        level.setBlock(new BlockPos(1, 63, 1), Blocks.OBSIDIAN.defaultBlockState(), 3);
        // tnt is lit by hand; chained, two blocks east, and plain, two blocks west, must be set
        // off by its blast, one a power TNT and one the game's TNT.
        BlockPos tnt = new BlockPos(0, 64, 0), chained = new BlockPos(2, 64, 0), plain = new BlockPos(-2, 64, 0);
        level.setBlock(tnt, ModBlocks.TNTS.get(TntTier.T2).defaultBlockState(), 3);
        level.setBlock(chained, ModBlocks.TNTS.get(TntTier.T5).defaultBlockState(), 3);
        level.setBlock(plain, Blocks.TNT.defaultBlockState(), 3);
        // A second player holding a diamond is killed by explosion damage beside the TNT; the
        // assert below shows the death leaves a player head at (0, 64, 2), the grave the blast
        // must spare.
        ServerPlayer dead = server.join("TntDead", true);
        dead.getInventory().setItem(0, new ItemStack(Items.DIAMOND));
        dead.snapTo(0.5, 64, 2.5, 0, 0);
        dead.hurtServer(level, level.damageSources().explosion(null), 100);
        BlockPos grave = new BlockPos(0, 64, 2);
        assertTrue(level.getBlockState(grave).is(Blocks.PLAYER_HEAD));

        alice.getInventory().setItem(0, new ItemStack(Items.FLINT_AND_STEEL));
        // One use primes the block: it becomes air, the tool takes one point of damage, and a
        // PowerTntEntity appears at that cell carrying the tier and the lighter's name.
        assertEquals(InteractionResult.SUCCESS, useOn(alice, tnt));
        assertTrue(level.getBlockState(tnt).isAir());
        assertEquals(1, alice.getMainHandItem().getDamageValue());
        PowerTntEntity primed = near(level, PowerTntEntity.class, tnt).getFirst();
        assertEquals(TntTier.T2, primed.tier());
        assertEquals("TntAlice", primed.ownerName());

        // The fuse is 80 ticks: after 79 the entity still exists and the 80th tick explodes it.
        // Changing the loop count by one either way makes one of the two asserts fail.
        for (int i = 0; i < 79; i++) server.tick();
        assertFalse(primed.isRemoved());
        server.tick();
        assertTrue(primed.isRemoved());
        // Every cell of the top stone layer at y 63 but the obsidian at (1, 63, 1) must be air, 48
        // of the 49.
        for (int x = -3; x <= 3; x++)
            for (int z = -3; z <= 3; z++)
                if (x != 1 || z != 1) assertTrue(level.getBlockState(new BlockPos(x, 63, z)).isAir());
        assertTrue(level.getBlockState(new BlockPos(1, 63, 1)).is(Blocks.OBSIDIAN));
        assertTrue(level.getBlockState(grave).is(Blocks.PLAYER_HEAD));
        // Chain: the T5 keeps its tier and the owner; the game's TNT is primed as the game's.
        PowerTntEntity next = near(level, PowerTntEntity.class, chained).getFirst();
        assertEquals(TntTier.T5, next.tier());
        assertEquals("TntAlice", next.ownerName());
        // The game's TNT is primed as a plain PrimedTnt, found by class near its cell.
        assertEquals(1, near(level, PrimedTnt.class, plain).size());
        // Some of the 147 stone blocks drop (40 %), gathered in stacks.
        int dropped = level.getEntitiesOfClass(ItemEntity.class, new AABB(tnt).inflate(8)).stream()
                .mapToInt(e -> e.getItem().getCount()).sum();
        assertTrue(dropped > 20 && dropped < 100, "dropped " + dropped);
        server.stop();
    }

    /** A power TNT lights by redstone: placed beside a redstone block, or when one is placed beside it. */
    @Test
    void aPowerTntPlacedPoweredOrPoweredLaterIsPrimed() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerPlayer alice = server.join("TntRedstone", true);
        ServerLevel level = alice.level();
        // A stone row at y 63 from x 100 to 104 gives every placement a surface; using an item on
        // top of a cell puts the block at y 64.
        for (int x = 100; x <= 104; x++) level.setBlock(new BlockPos(x, 63, 0), Blocks.STONE.defaultBlockState(), 3);
        BlockPos powered = new BlockPos(101, 64, 0), later = new BlockPos(103, 64, 0);

        alice.getInventory().setItem(0, new ItemStack(Items.REDSTONE_BLOCK, 2));
        // The redstone block lands at (100, 64, 0), right beside powered, so the T2 placed there
        // next is primed at once and leaves air.
        useOn(alice, new BlockPos(100, 63, 0));
        alice.getInventory().setItem(0, new ItemStack(ModBlocks.TNTS.get(TntTier.T2), 1));
        useOn(alice, powered.below());
        assertTrue(level.getBlockState(powered).isAir());
        assertEquals(TntTier.T2, near(level, PowerTntEntity.class, powered).getFirst().tier());

        alice.getInventory().setItem(0, new ItemStack(ModBlocks.TNTS.get(TntTier.T5), 1));
        // later, at x 103, has no powered neighbour: x 102 is empty and the redstone block is two
        // cells away. So the T5 stays a block until a second redstone block goes on at x 104
        // beside it.
        useOn(alice, later.below());
        assertTrue(level.getBlockState(later).is(ModBlocks.TNTS.get(TntTier.T5)));
        alice.getInventory().setItem(0, new ItemStack(Items.REDSTONE_BLOCK, 1));
        useOn(alice, new BlockPos(104, 63, 0));
        assertTrue(level.getBlockState(later).isAir());
        assertEquals(TntTier.T5, near(level, PowerTntEntity.class, later).getFirst().tier());
        server.stop();
    }

    /** A press of the use key on the player's client, standing on pos and looking down at it (90) or up into the air (-90). */
    static void rightClick(ServerPlayer p, BlockPos pos, float pitch) {
        Minecraft client = Minecraft.forPlayer(p);
        // Feet go to the top center of pos; pitch 90 points the view straight down at pos, and -90
        // straight up, so no block is hit.
        p.snapTo(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, 0, pitch);
        // Two client ticks, one with the button down and one with it up, give the client a full
        // press and release.
        InputConstants.setMouseDown(3, true);
        client.tick();
        InputConstants.setMouseDown(3, false);
        client.tick();
    }

    @Test
    void theDetonatorMarksUnmarksAndFiresItsTargetsInThisDimension() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerPlayer alice = server.join("TntDetonator", true);
        ServerLevel level = alice.level();
        // a (a T8) and b (the game's TNT) are marked first, while stone shows that a block which
        // is not TNT is refused. far, a game TNT, has lit, a T10, two blocks away so that far's
        // blast reaches it.
        BlockPos a = new BlockPos(10, 64, 0), b = new BlockPos(12, 64, 0), stone = new BlockPos(14, 64, 0);
        BlockPos far = new BlockPos(40, 64, 0), lit = new BlockPos(42, 64, 0);
        level.setBlock(a, ModBlocks.TNTS.get(TntTier.T8).defaultBlockState(), 3);
        level.setBlock(far, Blocks.TNT.defaultBlockState(), 3);
        level.setBlock(lit, ModBlocks.TNTS.get(TntTier.T10).defaultBlockState(), 3);
        level.setBlock(b, Blocks.TNT.defaultBlockState(), 3);
        level.setBlock(stone, Blocks.STONE.defaultBlockState(), 3);
        alice.getInventory().setItem(0, new ItemStack(ModItems.DETONATEUR));
        ItemStack det = alice.getMainHandItem();

        useOn(alice, a);
        useOn(alice, b);
        // Use on a block that is not TNT returns PASS and leaves the list as [a, b], kept in
        // marking order along with the dimension id.
        assertEquals(InteractionResult.PASS, useOn(alice, stone));
        assertEquals(List.of(a, b), det.get(ModComponents.DETONATOR_TARGETS).positions());
        assertEquals("minecraft:overworld", det.get(ModComponents.DETONATOR_TARGETS).dimension());
        // Using the detonator again on a marked target removes it, so [a, b] becomes [a].
        useOn(alice, b);
        assertEquals(List.of(a), det.get(ModComponents.DETONATOR_TARGETS).positions());
        // Marking b again and then far gives [a, b, far], hence three outlines.
        useOn(alice, b);
        useOn(alice, far);
        assertEquals(3, outlinesDrawn(alice));
        level.removeBlock(far, false);
        assertEquals(2, outlinesDrawn(alice)); // a target turned to air is not outlined
        // far is put back so the firing step below finds a TNT at each of the three targets.
        level.setBlock(far, Blocks.TNT.defaultBlockState(), 3);

        // Without sneaking, a right-click in the air does nothing; sneaking, one anywhere (here on
        // the stone) fires the list.
        rightClick(alice, stone, -90);
        // Looking up into the air without sneaking leaves a as a T8 block.
        assertTrue(level.getBlockState(a).is(ModBlocks.TNTS.get(TntTier.T8)));
        alice.setShiftKeyDown(true);
        // Sneaking and looking down at the stone fires the marked blocks: a becomes a
        // PowerTntEntity with the holder's name, b a plain PrimedTnt, and the list is cleared, so
        // no outline is drawn.
        rightClick(alice, stone, 90);
        assertTrue(level.getBlockState(a).isAir());
        assertTrue(level.getBlockState(b).isAir());
        PowerTntEntity power = near(level, PowerTntEntity.class, a).getFirst();
        assertEquals(TntTier.T8, power.tier());
        assertEquals("TntDetonator", power.ownerName());
        // The filter drops any PowerTntEntity from the PrimedTnt results, so the count is of the
        // game's TNT only.
        assertEquals(1, near(level, PrimedTnt.class, b).stream().filter(e -> !(e instanceof PowerTntEntity)).count());
        assertTrue(det.get(ModComponents.DETONATOR_TARGETS).isEmpty());
        assertEquals(0, outlinesDrawn(alice));
        // The game's TNT blast lights the power TNT beside it, with a short fuse.
        for (int i = 0; i < 80; i++) server.tick();
        assertTrue(level.getBlockState(lit).isAir());
        PowerTntEntity chained = near(level, PowerTntEntity.class, lit).getFirst();
        assertEquals(TntTier.T10, chained.tier());
        assertTrue(chained.getFuse() >= 10 && chained.getFuse() < 30);

        // Targets stored for another dimension are kept and nothing fires here.
        DetonatorTargets nether = new DetonatorTargets("minecraft:the_nether", List.of(stone));
        // Shift is still held here, so this checks that a right-click into the air with targets
        // stored for the nether leaves the component equal to what was set.
        det.set(ModComponents.DETONATOR_TARGETS, nether);
        rightClick(alice, stone, -90);
        assertEquals(nether, det.get(ModComponents.DETONATOR_TARGETS));
        server.stop();
    }

    @Test
    void theNukeCarvesOverSixtyTicksThenDropsItsPileAndIsUndoneAsOne() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerPlayer alice = server.join("TntNuker", true);
        // Level 2 is set now for the /undo at the end; UndoTest shows that a player without it
        // gets 0 back from the command.
        server.setPermissionLevel(alice, 2);
        ServerLevel level = alice.level();
        BlockPos tnt = new BlockPos(500, 64, 0);
        List<BlockPos> plate = new java.util.ArrayList<>();
        // The plate is 61 by 61, 3721 stone cells at y 63 centered on the TNT.
        for (int x = -30; x <= 30; x++)
            for (int z = -30; z <= 30; z++) plate.add(new BlockPos(500 + x, 63, z));
        for (BlockPos pos : plate) level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(tnt, ModBlocks.TNTS.get(TntTier.NUKE).defaultBlockState(), 3);
        alice.getInventory().setItem(0, new ItemStack(Items.FLINT_AND_STEEL));
        useOn(alice, tnt);
        AABB area = new AABB(tnt).inflate(40);
        // After 110 ticks the carve has begun, with some plate cells already air, but no item has
        // dropped yet. 30 more ticks must carve more cells and only then leave items, the staged
        // order the test name describes.
        for (int i = 0; i < 110; i++) server.tick();
        long carved = plate.stream().filter(p -> level.getBlockState(p).isAir()).count();
        assertTrue(carved > 0);
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, area).isEmpty());
        for (int i = 0; i < 30; i++) server.tick();
        assertTrue(plate.stream().filter(p -> level.getBlockState(p).isAir()).count() > carved);
        assertFalse(level.getEntitiesOfClass(ItemEntity.class, area).isEmpty());

        // One undo by author name must restore the whole plate to stone and take every dropped
        // item back, naming the blast position 500 64 0 in its reply.
        server.runCommand(alice, "undo TntNuker");
        assertTrue(alice.received().getLast().contains("explosion de TntNuker en 500 64 0"), alice.received().getLast());
        assertTrue(plate.stream().allMatch(p -> level.getBlockState(p).is(Blocks.STONE)));
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, area).isEmpty());
        server.stop();
    }
}
