/*
 * Tests for the POG tool. They cover XP and levels from mining, the level-up title, the HUD bar,
 * the poglevel and givepog commands, the rules enforced on a POG each tick, and the seepog /
 * removepog pair that finds and then deletes every POG in the world. Each test starts and stops
 * its own server in the temporary directory. Player messages are read from received() as lines
 * prefixed with their channel, such as [chat] or [title]. removepog only works after a seepog
 * listing, and the tests wait for that listing before removing.
 */
package com.elvelio.pog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvelio.TestGame;
import com.elvelio.registry.ModItems;

import com.elvelio.ender.SharedEnder;
import com.elvelio.grave.GraveStore;
import com.elvelio.registry.ModBlocks;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;


import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.Holder;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PogTest {

    @TempDir
    Path dir;

    /**
     * Places stone at one fixed spot and breaks it, blocks times, with whatever the player holds.
     * The tests count one XP per break: seven breaks stay at level 1 and the eighth reaches level
     * 2.
     */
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
        // Permission level 2 is what the POG commands require; poglevelNeedsOp shows a command
        // refused (result 0) without it.
        server.setPermissionLevel(p, 2);
        server.runCommand(p, "givepog");
        ItemStack pog = p.getMainHandItem();
        assertTrue(Pog.isPog(pog));

        // Seven XP, one short of the eight that level 2 costs, so no title has been sent yet.
        mine(p, 7);
        assertEquals(1, Pog.getLevel(pog));
        assertFalse(p.received().stream().anyMatch(l -> l.startsWith("[title]")));
        mine(p, 1); // 8 XP make level 2
        assertEquals(2, Pog.getLevel(pog));
        assertTrue(p.received().contains("[title] Niveau 2"));
        assertTrue(p.received().contains("[subtitle] POG"));
        mine(p, 3);
        // The level-up spends its eight XP, so after 11 breaks in all, 3 remain toward level 3.
        assertEquals(3.0, Pog.getXp(pog));

        // A client view of the same player; tick refreshes what drawHud returns as text lines.
        Minecraft client = Minecraft.forPlayer(p);
        client.tick();
        // 20 is the next level's cost as displayed; the tests treat the real cost as about 20.4
        // XP.
        assertTrue(client.drawHud().contains("POG niv. 2 — 3 / 20 XP"), client.drawHud().toString());
        server.runCommand(p, "poglevel 100");
        client.tick();
        assertTrue(client.drawHud().contains("POG niv. 100 (max)"));
        // Selecting another hotbar slot puts the POG out of hand, so the bar disappears from the
        // HUD.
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
        // The POG stays in slot 0 while slot 1 is selected, so the ten breaks below must give it
        // no XP.
        p.getInventory().setSelectedSlot(1);
        mine(p, 10);
        assertEquals(0.0, Pog.getXp(pog));
        p.getInventory().setSelectedSlot(0);
        // Each level's cost is taken off and the surplus carried: 8 then about 20.4 XP.
        mine(p, 30);
        assertEquals(3, Pog.getLevel(pog));
        // The remaining XP is fractional, so it is compared with a small tolerance rather than
        // exactly.
        assertEquals(30 - Pog.xpForLevel(1) - Pog.xpForLevel(2), Pog.getXp(pog), 1e-9);
        server.runCommand(p, "poglevel 100");
        // At level 100 mining adds nothing, so XP stays at 0.
        mine(p, 5);
        assertEquals(100, Pog.getLevel(pog));
        assertEquals(0.0, Pog.getXp(pog));
        // Only the two mined level-ups (2 and 3) produced titles, so setting the level by command
        // sends none.
        assertEquals(2, p.received().stream().filter(l -> l.startsWith("[title]")).count());
        server.stop();
    }

    @Test
    void poglevelNeedsOpAPogInHandAndALevelFrom1To100() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerPlayer p = server.join("PogAdmin", true);
        // Without permission the command is refused outright and returns 0.
        assertEquals(0, server.runCommand(p, "poglevel 5"));
        server.setPermissionLevel(p, 2);
        server.runCommand(p, "poglevel 5");
        assertEquals("[chat] Tiens une POG en main.", p.received().getLast());
        server.runCommand(p, "givepog");
        // 101 is outside the allowed 1–100 range, so the command fails and the level is not
        // changed.
        assertEquals(0, server.runCommand(p, "poglevel 101"));
        server.runCommand(p, "poglevel 5");
        ItemStack pog = p.getMainHandItem();
        assertEquals(5, Pog.getLevel(pog));
        // The first lore line of the item shows the new level out of 100.
        assertEquals("« POG » niveau 5 / 100",
                pog.get(DataComponents.LORE).lines().getFirst().getString());
        server.stop();
    }

    @Test
    void theHeldPogKeepsItsRulesEachTick() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerPlayer p = server.join("PogRules", true);
        // Built directly, not through givepog, with Fortune 3 and Mending, and placed in slot 5 of
        // the inventory.
        ItemStack pog = new ItemStack(ModItems.POG);
        ItemEnchantments.Mutable ench = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        // Holder references made only from the enchantment keys; they identify the enchantments
        // without a registry lookup.
        Holder<Enchantment> fortune = new Holder.Reference<>(Enchantments.FORTUNE, null);
        ench.set(fortune, 3);
        ench.set(new Holder.Reference<>(Enchantments.MENDING, null), 1);
        pog.set(DataComponents.ENCHANTMENTS, ench.toImmutable());
        p.getInventory().setItem(5, pog);
        // One server tick is enough for the POG's rules to be applied.
        server.tick();
        assertEquals(1, Pog.getLevel(pog));
        assertTrue(pog.has(DataComponents.UNBREAKABLE));
        ItemEnchantments kept = pog.get(DataComponents.ENCHANTMENTS);
        // Of the two enchantments only Fortune remains, still at level 3; Mending was removed.
        assertEquals(1, kept.size());
        assertEquals(3, kept.getLevel(fortune));
        // Tool rules: pickaxe, shovel and axe blocks are all mined with drops.
        assertTrue(pog.isCorrectToolForDrops(Blocks.OBSIDIAN.defaultBlockState()));
        assertTrue(pog.isCorrectToolForDrops(Blocks.DIRT.defaultBlockState()));
        server.stop();
    }

    /**
     * Polls every 10 ms, up to 500 times (about five seconds), until a line starting with start
     * has arrived, because the seepog listing may come after runCommand returns. On timeout it
     * simply returns, and the assertions that follow fail.
     */
    private static void await(ServerPlayer p, String start) throws InterruptedException {
        for (int i = 0; i < 500 && p.received().stream().noneMatch(l -> l.startsWith(start)); i++) Thread.sleep(10);
    }

    @Test
    void seepogListsEveryPlaceAndRemovepogTakesThemAllAfterABackup() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerPlayer op = server.join("PogCop", true);
        // Without permission, seepog is refused.
        assertEquals(0, server.runCommand(op, "seepog"));
        server.setPermissionLevel(op, 2);
        // removepog right after gaining permission is refused because no seepog listing has been
        // made yet.
        server.runCommand(op, "removepog");
        assertEquals("[chat] Fais d'abord /seepog pour voir ce qui va être supprimé (valable 15 min).", op.received().getLast());

        // Online: in the inventory, inside a container item. Offline: a player file. The shared ender chest.
        ItemStack box = new ItemStack(Items.BRICKS);
        box.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(List.of(Pog.create(), new ItemStack(Items.STONE))));
        op.getInventory().setItem(3, box);
        ServerPlayer away = server.join("PogAway", true);
        away.getInventory().setItem(0, Pog.create());
        // After leaving, PogAway's POG exists only in the player data file, which offline points
        // to.
        server.leave(away);
        Path offline = server.getWorldPath(LevelResource.PLAYER_DATA_DIR).resolve(away.getUUID() + ".dat");
        SharedEnder.container().setItem(0, Pog.create());
        // PogDead dies from 100 explosion damage with a POG and a stone; the grave this leaves is
        // one of the places listed.
        ServerPlayer dead = server.join("PogDead", true);
        dead.getInventory().setItem(2, Pog.create());
        dead.getInventory().setItem(3, new ItemStack(Items.STONE));
        dead.snapTo(8.5, 70, 8.5, 0, 0);
        dead.hurtServer(dead.level(), dead.level().damageSources().explosion(null), 100);
        server.leave(dead);
        // The world: a sorter at 1 64 1 holding a POG (/seepog saves the chunks before reading the region files).
        BlockPos at = new BlockPos(1, 64, 1);
        // A sorter block in chunk (0, 0) holding a POG, found through the world's saved region
        // data.
        server.overworld().setBlock(at, ModBlocks.SORTER.defaultBlockState(), 3);
        ((Container) server.overworld().getBlockEntity(at)).setItem(0, Pog.create());

        server.runCommand(op, "seepog");
        await(op, "[chat] Tape /removepog");
        List<String> got = op.received();
        // Five places in all: the container item in the op's inventory, the shared ender chest,
        // the grave, the sorter and the offline file.
        assertTrue(got.contains("[chat] ── 5 POG trouvée(s) ──"), got.toString());
        assertTrue(got.contains("[chat] • PogCop (en ligne) : 1 POG"));
        assertTrue(got.contains("[chat] • Coffre de l'Ender partagé : 1 POG"));
        // The grave's height depends on where the body ended up, so the pattern accepts any y
        // between x 8 and z 8.
        assertTrue(got.stream().anyMatch(l -> l.matches("\\[chat\\] • Tombe de .* en 8 -?\\d+ 8 \\(overworld\\) : 1 POG")), got.toString());
        assertTrue(got.contains("[chat] • Bloc elvelio:sorter en 1 64 1 (overworld) : 1 POG"));
        assertTrue(got.contains("[chat] • PogAway (hors ligne) : 1 POG"));

        server.runCommand(op, "removepog");
        // While the removal runs, the chunk holding the sorter is force-loaded; after the removal
        // completes it is released again.
        assertTrue(server.overworld().getForceLoadedChunks().contains(ChunkPos.pack(0, 0)));
        // Removal is spread over ticks; sixty ticks are allowed for it to finish.
        for (int i = 0; i < 60; i++) server.tick();
        assertTrue(op.received().contains("[chat] ── Suppression terminée : 5 POG retirée(s) ──"), op.received().toString());
        assertFalse(server.overworld().getForceLoadedChunks().contains(ChunkPos.pack(0, 0)));
        assertEquals(0, PogPurge.count(op.getInventory().getItem(3)));
        // The stone inside the bricks item survives, so the container keeps exactly one non-empty
        // stack.
        assertEquals(1, op.getInventory().getItem(3).get(DataComponents.CONTAINER).nonEmptyItemCopyStream().count());
        assertTrue(SharedEnder.container().getItem(0).isEmpty());
        // No POG is left in any grave, yet PogDead's grave itself still exists.
        assertEquals(0, GraveStore.purgePog(false, new java.util.ArrayList<>()));
        assertEquals(1, GraveStore.gravesOf(dead.getUUID()).size());
        assertTrue(((Container) server.overworld().getBlockEntity(at)).getItem(0).isEmpty());
        // The offline player's inventory in the saved file is now empty.
        assertEquals(0, NbtIo.readCompressed(offline, NbtAccounter.unlimitedHeap()).getListOrEmpty("Inventory").size());
        // removepog first copies the player files into a backup folder under elvelio_backups in
        // the world folder.
        try (var backups = Files.list(server.getWorldPath(LevelResource.ROOT).resolve("elvelio_backups"))) {
            Path backup = backups.findFirst().orElseThrow();
            assertTrue(Files.exists(backup.resolve("players").resolve(offline.getFileName())));
        }
        // The list was used: a new /seepog is needed.
        server.runCommand(op, "removepog");
        assertTrue(op.received().getLast().startsWith("[chat] Fais d'abord /seepog"));
        server.stop();
    }

    @Test
    void afterARestartSeepogReadsAnUntouchedChunkAndAnOfflinePlayerAndRemovepogEmptiesBoth() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerPlayer bob = server.join("PogBob", true);
        bob.getInventory().setItem(4, Pog.create());
        server.leave(bob);
        // A chest holding a POG in chunk (37, 37), far from where anyone stands.
        BlockPos far = new BlockPos(600, 64, 600);
        server.overworld().setBlock(far, Blocks.CHEST.defaultBlockState(), 3);
        ((Container) server.overworld().getBlockEntity(far)).setItem(5, Pog.create());
        // Stopping saves the world, so the chest and Bob's inventory exist only on disk after the
        // restart.
        server.stop();

        // The same directory again, so the restarted server reads the world saved above.
        server = TestGame.start(dir);
        ServerPlayer op = server.join("PogCop", true);
        server.setPermissionLevel(op, 2);
        // The chunk is not loaded after the restart, so seepog must read it from disk.
        assertNull(server.overworld().getChunkSource().getChunkNow(37, 37), "nobody touched it yet");
        server.runCommand(op, "seepog");
        await(op, "[chat] Tape /removepog");
        List<String> got = op.received();
        assertTrue(got.contains("[chat] ── 2 POG trouvée(s) ──"), got.toString());
        assertTrue(got.contains("[chat] • PogBob (hors ligne) : 1 POG"));
        assertTrue(got.contains("[chat] • Bloc chest en 600 64 600 (overworld) : 1 POG"));

        server.runCommand(op, "removepog");
        for (int i = 0; i < 60; i++) server.tick();
        assertTrue(op.received().contains("[chat] ── Suppression terminée : 2 POG retirée(s) ──"), op.received().toString());
        // The chest is empty once the removal is done, and Bob rejoins with an empty inventory.
        assertTrue(((Container) server.overworld().getBlockEntity(far)).isEmpty());
        bob = server.join("PogBob", true);
        assertTrue(bob.getInventory().isEmpty());
        server.stop();
    }
}
