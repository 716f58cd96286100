/*
 * Tests /invsee, which shows another player's inventory in a menu. For an online player the view
 * edits his live inventory and opens his shulker boxes read-only. For an offline player it reads
 * his saved player file and writes edits back to it. Each test gets a fresh server in a temporary
 * folder with InvIvy at permission level 2 as the viewer, and the server is stopped after the
 * test. click does a left-button pickup on the viewer's open menu, so two clicks move a stack from
 * one slot to another.
 */
package com.elvelio.invsee;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvelio.TestGame;
import com.elvelio.shulker.ShulkerLogic;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.ItemStackWithSlot;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.TagValueInput;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InvseeTest {

    @TempDir
    Path dir;
    MinecraftServer server;
    ServerPlayer ivy;

    @BeforeEach
    void start() throws Exception {
        server = TestGame.start(dir);
        ivy = server.join("InvIvy", true);
        server.setPermissionLevel(ivy, 2);
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    static void click(ServerPlayer player, int slot) {
        // Button 0 with PICKUP takes a slot's stack onto the cursor, or puts the carried stack
        // down into it.
        player.containerMenu.clicked(slot, 0, ContainerInput.PICKUP, player);
    }

    static String last(ServerPlayer player) {
        // get(size - 1) throws on an empty list, so a player with no received line fails the test.
        List<String> lines = player.received();
        return lines.get(lines.size() - 1);
    }

    @Test
    void liveViewOfAnOnlinePlayerWithItsBoxesReadOnly() {
        ServerPlayer ike = server.join("InvIke", true);
        server.runCommand(ike, "invsee InvIvy");
        // Below level 2 the command does not exist for InvIke, so the parser rejects it.
        assertTrue(last(ike).startsWith("[chat] Unknown or incomplete command"), "op level 2 only");
        ItemStack box = new ItemStack(Items.SHULKER_BOX);
        box.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(List.of(new ItemStack(Items.STONE, 4))));
        ike.getInventory().setItem(0, new ItemStack(Items.DIAMOND, 3));
        ike.getInventory().setItem(1, box);
        ike.getInventory().setItem(9, new ItemStack(Items.IRON_INGOT, 2));

        server.runCommand(ivy, "invsee InvIke");
        InvseeMenu view = assertInstanceOf(InvseeMenu.class, ivy.containerMenu);
        assertInstanceOf(ContainerScreen.class, Minecraft.forPlayer(ivy).screen());
        // View slot 0 shows his inventory slot 9 with the two iron ingots: the 27 main slots come
        // first, and his hotbar fills view slots 27 to 35.
        assertEquals(2, view.getSlot(0).getItem().getCount(), "main rows first, hotbar in the fourth row");
        click(ivy, 27); // his diamonds, into her hotbar
        // 72 is the viewer's own first hotbar slot, after the view's 45 slots and her 27 main
        // slots.
        click(ivy, 72);
        assertTrue(ike.getInventory().getItem(0).isEmpty());
        assertEquals(3, ivy.getInventory().getItem(0).getCount());
        // Picks up his two iron ingots to try them on slots that must refuse them.
        click(ivy, 0);
        click(ivy, 36); // the helmet slot takes only a helmet
        click(ivy, 41); // nor does a pane take anything
        assertTrue(ike.getInventory().getItem(39).isEmpty());
        assertEquals(2, ivy.containerMenu.getCarried().getCount());
        click(ivy, 0);
        ivy.getInventory().setItem(1, new ItemStack(Items.NETHERITE_CHESTPLATE));
        // View slot 73 is her hotbar slot 1, which holds the chestplate.
        click(ivy, 73);
        click(ivy, 36); // a chestplate is no helmet
        click(ivy, 37); // his chest slot takes it
        assertTrue(ike.getInventory().getItem(39).isEmpty());
        // View 36 maps to his inventory slot 39 and view 37 to slot 38, so the armour runs from
        // the head down.
        assertTrue(ike.getInventory().getItem(38).is(Items.NETHERITE_CHESTPLATE));

        // View slot 28 is his hotbar slot 1, where the box is; the open packet asks the server to
        // show its contents.
        ClientPlayNetworking.send(new ShulkerLogic.Open(view.containerId, 28)); // his box, read-only
        InvseeBoxMenu boxView = assertInstanceOf(InvseeBoxMenu.class, ivy.containerMenu);
        click(ivy, 0);
        // A click in the box view leaves the cursor empty: nothing can be taken out.
        assertTrue(ivy.containerMenu.getCarried().isEmpty());
        assertEquals(4, boxView.getSlot(0).getItem().getCount());
        box.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(List.of(new ItemStack(Items.STONE, 9))));
        server.tick(); // his box changes: the view follows
        assertEquals(9, boxView.getSlot(0).getItem().getCount());

        Minecraft.forPlayer(ivy).keyPressed(new KeyEvent(41)); // back to his inventory
        assertInstanceOf(InvseeMenu.class, ivy.containerMenu);
    }

    @Test
    void offlineViewShowsWhatHeLeftWithAndHeFindsTheEditWhenHeComesBack() throws Exception {
        server.runCommand(ivy, "invsee Personne");
        // A name the server has never seen gets the unknown-player message.
        assertEquals("[chat] Joueur « Personne » inconnu sur ce serveur.", last(ivy));
        ServerPlayer oda = server.join("InvOda", true);
        server.leave(oda);
        Path folder = server.getWorldPath(LevelResource.PLAYER_DATA_DIR);
        String id = oda.getStringUUID();
        Path file = folder.resolve(id + ".dat");
        Files.delete(file); // a known player whose file is gone
        server.runCommand(ivy, "invsee InvOda");
        // A known player without a saved file gets a separate message rather than an empty view.
        assertEquals("[chat] Aucun inventaire enregistré pour InvOda sur ce monde.", last(ivy));

        oda = server.join("InvOda", true);
        oda.getInventory().setItem(0, new ItemStack(Items.DIAMOND, 6));
        // The 17 levels are something to find unchanged in the file after the inventory is edited.
        oda.giveExperienceLevels(17);
        server.leave(oda);
        server.runCommand(ivy, "invsee InvOda");
        assertInstanceOf(InvseeMenu.class, ivy.containerMenu);
        assertEquals(6, ivy.containerMenu.getSlot(27).getItem().getCount());
        ivy.closeContainer();
        // Only his own .dat starts with his UUID, so viewing without an edit wrote no other file.
        try (Stream<Path> files = Files.list(folder)) {
            assertEquals(1, files.filter(f -> f.getFileName().toString().startsWith(id)).count(),
                    "looking changes nothing");
        }

        server.runCommand(ivy, "invsee InvOda");
        click(ivy, 27);
        click(ivy, 72);
        // The edit is written to his file at once: XpLevel keeps 17 and the Inventory list is now
        // empty.
        CompoundTag written = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
        assertEquals(17, written.getIntOr("XpLevel", 0));
        assertEquals(List.of(), TagValueInput.create(ProblemReporter.DISCARDING, server.registryAccess(), written)
                .listOrEmpty("Inventory", ItemStackWithSlot.CODEC));
        try (Stream<Path> files = Files.list(folder)) {
            List<String> names = files.map(p -> p.getFileName().toString()).toList();
            // A copy whose name starts with the file name plus _invsee_ is left beside it.
            assertTrue(names.stream().anyMatch(n -> n.startsWith(id + ".dat_invsee_")), names::toString);
        }
        assertEquals(6, ivy.getInventory().getItem(0).getCount());
        ivy.closeContainer();

        oda = server.join("InvOda", true);
        // When he joins again, the removed diamonds are gone and his levels are kept.
        assertTrue(oda.getInventory().getItem(0).isEmpty());
        assertEquals(17, oda.experienceLevel);
    }
}
