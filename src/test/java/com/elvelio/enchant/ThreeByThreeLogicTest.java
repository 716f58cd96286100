package com.elvelio.enchant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvelio.TestGame;
import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ThreeByThreeLogicTest {

    @TempDir
    Path dir;
    MinecraftServer server;
    ServerPlayer miner;
    ServerLevel level;

    @BeforeEach
    void start() throws Exception {
        server = TestGame.start(dir);
        miner = server.join("Mineur", true);
        level = miner.level();
        // At (0.5, 0, 0.5) looking south (+Z): the eye ray meets (0, 1, 3) on its north face.
        miner.snapTo(0.5, 0, 0.5, 0, 0);
    }

    @AfterEach
    void stop() {
        InputConstants.setKeyDown(InputConstants.KEY_LCONTROL, false);
        InputConstants.setMouseDown(3, false);
        InputConstants.setMouseDown(1, false);
        server.stop();
    }

    static ItemStack enchanted(MinecraftServer server, ItemLike item, ResourceKey<Enchantment> key) {
        ItemStack stack = new ItemStack(item);
        var holder = server.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).get(key).orElseThrow();
        EnchantmentHelper.updateEnchantments(stack, m -> m.set(holder, 1));
        return stack;
    }

    /** A 3×3 wall in the plane z = 3 around (0, 1, 3), with {@code center} in its middle. */
    private void wall(Block block, Block center) {
        for (int x = -1; x <= 1; x++)
            for (int y = 0; y <= 2; y++)
                put(block, x, y, 3);
        put(center, 0, 1, 3);
    }

    private void put(Block block, int x, int y, int z) {
        level.setBlock(new BlockPos(x, y, z), block.defaultBlockState(), 3);
    }

    private int count(Block block) {
        int n = 0;
        for (int x = -2; x <= 2; x++)
            for (int y = -1; y <= 3; y++)
                for (int z = 2; z <= 4; z++)
                    if (level.getBlockState(new BlockPos(x, y, z)).is(block)) n++;
        return n;
    }

    private void hold(ItemStack stack) {
        miner.getInventory().setSelectedItem(stack);
    }

    @Test
    void breakingWithTheEnchantedPickaxeBreaksThePlaneFacingThePlayer() {
        wall(Blocks.STONE, Blocks.STONE);
        put(Blocks.STONE, 0, 1, 4);
        put(Blocks.STONE, 2, 1, 3);
        hold(new ItemStack(Items.NETHERITE_PICKAXE));
        miner.gameMode.destroyBlock(new BlockPos(0, 1, 3));
        assertEquals(10, count(Blocks.STONE), "a plain pickaxe breaks one block");

        put(Blocks.STONE, 0, 1, 3);
        hold(enchanted(server, Items.NETHERITE_PICKAXE, ThreeByThreeLogic.THREE_BY_THREE));
        miner.gameMode.destroyBlock(new BlockPos(0, 1, 3));
        // The 9 of the wall go; the block behind it and the one beside it stay.
        assertEquals(2, count(Blocks.STONE));
        assertTrue(level.getBlockState(new BlockPos(0, 1, 4)).is(Blocks.STONE));
        assertEquals(9, miner.getMainHandItem().getDamageValue());

        // Looking straight down at the floor: the horizontal plane.
        for (int x = -1; x <= 1; x++)
            for (int z = -1; z <= 1; z++)
                put(Blocks.STONE, x, -1, z);
        put(Blocks.STONE, 0, -2, 0);
        miner.snapTo(0.5, 0, 0.5, 0, 90);
        miner.gameMode.destroyBlock(new BlockPos(0, -1, 0));
        for (int x = -1; x <= 1; x++)
            for (int z = -1; z <= 1; z++)
                assertTrue(level.getBlockState(new BlockPos(x, -1, z)).isAir());
        assertTrue(level.getBlockState(new BlockPos(0, -2, 0)).is(Blocks.STONE));
    }

    @Test
    void neighboursTheRulesExcludeStay() {
        // Around a stone centre: obsidian, a shovel block (with a pickaxe), an unbreakable block
        // and a block entity stay; the stone neighbours go.
        wall(Blocks.STONE, Blocks.STONE);
        put(Blocks.OBSIDIAN, -1, 0, 3);
        put(Blocks.CRYING_OBSIDIAN, 0, 0, 3);
        put(Blocks.DIRT, 1, 0, 3);
        put(Blocks.BARRIER, -1, 2, 3);
        put(Blocks.ENDER_CHEST, 0, 2, 3);
        hold(enchanted(server, Items.NETHERITE_PICKAXE, ThreeByThreeLogic.THREE_BY_THREE));
        miner.gameMode.destroyBlock(new BlockPos(0, 1, 3));
        assertEquals(0, count(Blocks.STONE));
        assertEquals(1, count(Blocks.OBSIDIAN));
        assertEquals(1, count(Blocks.CRYING_OBSIDIAN));
        assertEquals(1, count(Blocks.DIRT));
        assertEquals(1, count(Blocks.BARRIER));
        assertEquals(1, count(Blocks.ENDER_CHEST));

        // An obsidian centre takes its obsidian neighbours along.
        wall(Blocks.OBSIDIAN, Blocks.CRYING_OBSIDIAN);
        miner.gameMode.destroyBlock(new BlockPos(0, 1, 3));
        assertEquals(0, count(Blocks.OBSIDIAN) + count(Blocks.CRYING_OBSIDIAN));
    }

    /** A right-click in the air (facing away from the wall) through the client's use key, held that many ticks. */
    private void rightClickInTheAir(Minecraft client, boolean ctrl, int ticks) {
        miner.snapTo(0.5, 0, 0.5, 180, 0);
        InputConstants.setKeyDown(InputConstants.KEY_LCONTROL, ctrl);
        InputConstants.setMouseDown(3, true);
        for (int i = 0; i < ticks; i++) client.tick();
        InputConstants.setMouseDown(3, false);
        client.tick();
        InputConstants.setKeyDown(InputConstants.KEY_LCONTROL, false);
        miner.snapTo(0.5, 0, 0.5, 0, 0);
    }

    @Test
    void rightClickInTheAirTogglesTheModeAndWithCtrlLocksIt() {
        wall(Blocks.STONE, Blocks.STONE);
        hold(enchanted(server, Items.NETHERITE_PICKAXE, ThreeByThreeLogic.THREE_BY_THREE));
        Minecraft client = Minecraft.forPlayer(miner);
        rightClickInTheAir(client, false, 1);
        assertEquals("[actionbar] ⛏ Mode 1×1", miner.received().getLast());
        miner.gameMode.destroyBlock(new BlockPos(0, 1, 3));
        assertEquals(8, count(Blocks.STONE));

        // Ctrl + right-click: the client sends the toggle and the server locks the mode, once
        // for the press even though the held key repeats the use every 4 ticks.
        rightClickInTheAir(client, true, 9);
        assertEquals("[actionbar] 🔒 Mode 1×1 bloqué", miner.received().getLast());
        int before = miner.received().size();
        assertEquals("⛏ Mode : 1×1 🔒 bloqué (Ctrl + clic droit)",
                Screen.getTooltipFromItem(client, client.player.getMainHandItem()).get(1).getString());

        // Locked: a plain right-click changes nothing and says nothing.
        rightClickInTheAir(client, false, 1);
        assertEquals(before, miner.received().size());
        assertFalse(ThreeByThreeLogic.isEnabled(miner.getMainHandItem()));

        rightClickInTheAir(client, true, 1);
        assertEquals("[actionbar] 🔓 Mode 1×1 débloqué", miner.received().getLast());
        rightClickInTheAir(client, false, 1);
        assertEquals("[actionbar] ⛏ Mode 3×3", miner.received().getLast());
    }

    /** One game tick, as the start runs it: the server's, then the miner's client's. */
    private void tick(Minecraft client, int n) {
        for (int i = 0; i < n; i++) {
            server.tick();
            client.tick();
        }
    }

    /** Ticks until {@code done} holds; how many ticks it took. */
    private int ticksUntil(Minecraft client, BooleanSupplier done) {
        int ticks = 0;
        while (!done.getAsBoolean()) {
            assertTrue(++ticks < 400, "never happened");
            tick(client, 1);
        }
        return ticks;
    }

    private static Set<BlockPos> cracked(Minecraft client) {
        return client.level.cracks().values().stream().map(ClientLevel.Crack::pos).collect(Collectors.toSet());
    }

    @Test
    void miningWithTheAttackKeyHeldTakesTheAreasTimeCracksItsPlaneAndSkipsTheDelay() {
        wall(Blocks.STONE, Blocks.STONE);
        put(Blocks.DIRT, 1, 0, 3);
        hold(enchanted(server, Items.NETHERITE_PICKAXE, ThreeByThreeLogic.THREE_BY_THREE));
        Minecraft client = Minecraft.forPlayer(miner);
        client.tick();

        // PreviewOutlines, with the crosshair on the wall's centre: one outline per neighbour the
        // pickaxe may break, not the dirt.
        assertEquals(7, client.drawLevel());

        // 1×1: only the centre cracks, it breaks in the stone's own time, and the block behind
        // starts cracking after the 5-tick break delay, a tick to start and one of progress.
        BlockPos center = new BlockPos(0, 1, 3);
        BlockPos behind = new BlockPos(0, 1, 4);
        put(Blocks.STONE, 0, 1, 4);
        miner.gameMode.useItem(miner, level, miner.getMainHandItem(), InteractionHand.MAIN_HAND);
        InputConstants.setMouseDown(1, true);
        tick(client, 10);
        assertEquals(Set.of(center), cracked(client));
        int single = 10 + ticksUntil(client, () -> level.getBlockState(center).isAir());
        assertEquals(8, count(Blocks.STONE));
        assertEquals(7, ticksUntil(client, () -> cracked(client).contains(behind)));
        InputConstants.setMouseDown(1, false);
        tick(client, 1);
        assertTrue(cracked(client).isEmpty());

        // 3×3, a second wall behind the first: AreaCrackMixin cracks the 7 stone neighbours at the
        // centre's stage; ThreeByThreeSpeedMixin makes the centre take the area's time
        // (4 / (8 stones' times) = half the stone's speed); AreaNoDelayMixin lets the second wall
        // start at once.
        put(Blocks.STONE, 0, 1, 3);
        for (int x = -1; x <= 1; x++)
            for (int y = 0; y <= 2; y++)
                put(Blocks.STONE, x, y, 4);
        miner.gameMode.useItem(miner, level, miner.getMainHandItem(), InteractionHand.MAIN_HAND);
        InputConstants.setMouseDown(1, true);
        tick(client, 10);
        Set<BlockPos> plane = new HashSet<>(ThreeByThreeLogic.plane(center, Direction.NORTH));
        plane.remove(new BlockPos(1, 0, 3));
        plane.add(center);
        assertEquals(plane, cracked(client));
        assertEquals(1, client.level.cracks().values().stream().mapToInt(ClientLevel.Crack::progress).distinct().count());
        int area = 10 + ticksUntil(client, () -> level.getBlockState(center).isAir());
        assertEquals(2 * single, area, 1);
        assertEquals(9, count(Blocks.STONE));
        assertEquals(2, ticksUntil(client, () -> cracked(client).contains(behind)));
    }
}
