package com.elvelio.pog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvelio.TestGame;
import com.elvelio.registry.ModItems;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.Holder;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PogTest {

    @TempDir
    Path dir;

    private static void mine(ServerPlayer p, int blocks) {
        BlockPos pos = new BlockPos(0, 64, 0);
        for (int i = 0; i < blocks; i++) {
            p.level().setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
            p.gameMode.destroyBlock(pos);
        }
    }

    @Test
    void miningWithThePogLevelsItUpWithATitleAndTheHudShowsTheBar() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerPlayer p = server.join("PogMiner", true);
        server.setPermissionLevel(p, 2);
        server.runCommand(p, "givepog");
        ItemStack pog = p.getMainHandItem();
        assertTrue(Pog.isPog(pog));

        mine(p, 7);
        assertEquals(1, Pog.getLevel(pog));
        assertFalse(p.received().stream().anyMatch(l -> l.startsWith("[title]")));
        mine(p, 1); // 8 XP make level 2
        assertEquals(2, Pog.getLevel(pog));
        assertTrue(p.received().contains("[title] Niveau 2"));
        assertTrue(p.received().contains("[subtitle] POG"));
        mine(p, 3);
        assertEquals(3.0, Pog.getXp(pog));

        Minecraft client = Minecraft.forPlayer(p);
        client.tick();
        assertTrue(client.drawHud().contains("POG niv. 2 — 3 / 20 XP"), client.drawHud().toString());
        server.runCommand(p, "poglevel 100");
        client.tick();
        assertTrue(client.drawHud().contains("POG niv. 100 (max)"));
        p.getInventory().setSelectedSlot(1);
        client.tick();
        assertFalse(client.drawHud().stream().anyMatch(s -> s.startsWith("POG")));
        server.stop();
    }

    @Test
    void xpOnlyFromThePogInHandAndNoneAtMaxLevel() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerPlayer p = server.join("PogIdle", true);
        server.setPermissionLevel(p, 2);
        server.runCommand(p, "givepog");
        ItemStack pog = p.getMainHandItem();
        p.getInventory().setSelectedSlot(1);
        mine(p, 10);
        assertEquals(0.0, Pog.getXp(pog));
        p.getInventory().setSelectedSlot(0);
        // Each level's cost is taken off and the surplus carried: 8 then about 20.4 XP.
        mine(p, 30);
        assertEquals(3, Pog.getLevel(pog));
        assertEquals(30 - Pog.xpForLevel(1) - Pog.xpForLevel(2), Pog.getXp(pog), 1e-9);
        server.runCommand(p, "poglevel 100");
        mine(p, 5);
        assertEquals(100, Pog.getLevel(pog));
        assertEquals(0.0, Pog.getXp(pog));
        assertEquals(2, p.received().stream().filter(l -> l.startsWith("[title]")).count());
        server.stop();
    }

    @Test
    void poglevelNeedsOpAPogInHandAndALevelFrom1To100() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerPlayer p = server.join("PogAdmin", true);
        assertEquals(0, server.runCommand(p, "poglevel 5"));
        server.setPermissionLevel(p, 2);
        server.runCommand(p, "poglevel 5");
        assertEquals("[chat] Tiens une POG en main.", p.received().getLast());
        server.runCommand(p, "givepog");
        assertEquals(0, server.runCommand(p, "poglevel 101"));
        server.runCommand(p, "poglevel 5");
        ItemStack pog = p.getMainHandItem();
        assertEquals(5, Pog.getLevel(pog));
        assertEquals("« POG » niveau 5 / 100",
                pog.get(DataComponents.LORE).lines().getFirst().getString());
        server.stop();
    }

    @Test
    void theHeldPogKeepsItsRulesEachTick() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerPlayer p = server.join("PogRules", true);
        ItemStack pog = new ItemStack(ModItems.POG);
        ItemEnchantments.Mutable ench = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        Holder<Enchantment> fortune = new Holder.Reference<>(Enchantments.FORTUNE, null);
        ench.set(fortune, 3);
        ench.set(new Holder.Reference<>(Enchantments.MENDING, null), 1);
        pog.set(DataComponents.ENCHANTMENTS, ench.toImmutable());
        p.getInventory().setItem(5, pog);
        server.tick();
        assertEquals(1, Pog.getLevel(pog));
        assertTrue(pog.has(DataComponents.UNBREAKABLE));
        ItemEnchantments kept = pog.get(DataComponents.ENCHANTMENTS);
        assertEquals(1, kept.size());
        assertEquals(3, kept.getLevel(fortune));
        // Tool rules: pickaxe, shovel and axe blocks are all mined with drops.
        assertTrue(pog.isCorrectToolForDrops(Blocks.OBSIDIAN.defaultBlockState()));
        assertTrue(pog.isCorrectToolForDrops(Blocks.DIRT.defaultBlockState()));
        assertFalse(new ItemStack(ModItems.DETONATEUR).isCorrectToolForDrops(Blocks.OBSIDIAN.defaultBlockState()));
        server.stop();
    }
}
