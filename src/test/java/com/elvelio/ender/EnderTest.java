/*
 * Checks an ender chest view that combines each player's personal slots with slots shared by all
 * players, opened both by the enderchest command and by right-clicking an ender chest block. One
 * player moves items in by clicks and shift-clicks, and a second player then sees the shared
 * shulker box but not the first player's personal items. After the server stops, a shared data
 * file is in the world folder. A server restarted on the same directory then shows the box, with
 * its name and contents, to a third player who has never opened it.
 */
package com.elvelio.ender;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvelio.TestGame;
import com.elvelio.client.screen.EnderScreen;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EnderTest {

    @TempDir
    Path dir;

    /**
     * Clicks a slot of the player's open menu with button 0 and the given input type, acting on
     * the server-side menu directly.
     */
    static void click(ServerPlayer player, int slot, ContainerInput input) {
        player.containerMenu.clicked(slot, 0, input, player);
    }

    @Test
    void personalAndSharedSlotsTheSharedOnesKeptAcrossARestart() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerPlayer ana = server.join("EnderAna", true);
        ServerPlayer ben = server.join("EnderBen", true);
        ItemStack box = new ItemStack(Items.SHULKER_BOX);
        box.set(DataComponents.CUSTOM_NAME, Component.literal("Minerais"));
        // The box holds 7 diamonds in its second slot, and that count is checked again after the
        // restart.
        box.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(List.of(ItemStack.EMPTY, new ItemStack(Items.DIAMOND, 7))));
        ana.getInventory().setItem(0, new ItemStack(Items.IRON_INGOT, 5));
        ana.getInventory().setItem(1, box);
        ana.getInventory().setItem(2, new ItemStack(Items.STONE, 12));

        server.runCommand(ana, "enderchest");
        assertInstanceOf(EnderMenu.class, ana.containerMenu);
        Minecraft client = Minecraft.forPlayer(ana);
        assertInstanceOf(EnderScreen.class, client.screen());
        assertTrue(client.drawScreen().containsAll(List.of("Ender Chest", "Ender Chest Shared", "Inventory")));
        // From the comments here, shared slot 3 is menu slot 30, so the shared slots start at 27
        // after the personal ones, and the player's hotbar starts at menu slot 72.
        click(ana, 72, ContainerInput.PICKUP); // hotbar 0 into personal slot 0
        click(ana, 0, ContainerInput.PICKUP);
        click(ana, 73, ContainerInput.PICKUP); // hotbar 1 into shared slot 3
        click(ana, 30, ContainerInput.PICKUP);
        // The stone is in hotbar 2, menu slot 74. Personal slot 0 already holds the iron, so the
        // 12 stones land in personal slot 1, which is ender chest inventory index 1.
        click(ana, 74, ContainerInput.QUICK_MOVE); // shift-click: into the first free chest slot
        assertEquals(12, ana.getEnderChestInventory().getItem(1).getCount());
        click(ana, 1, ContainerInput.QUICK_MOVE); // and back
        // Shifted back, the stone lands in player inventory index 8, not index 2 where it started.
        // The iron stays in personal slot 0, read from the player's vanilla ender chest inventory.
        assertEquals(12, ana.getInventory().getItem(8).getCount());
        assertEquals(5, ana.getEnderChestInventory().getItem(0).getCount());
        ana.closeContainer();

        BlockPos pos = new BlockPos(3, 64, 3); // a right click on an ender chest opens the same view
        ben.level().setBlock(pos, Blocks.ENDER_CHEST.defaultBlockState(), 3);
        // The empty-hand use on the block's top face goes through the server game mode, the same
        // path as a right click.
        ben.gameMode.useItemOn(ben, ben.level(), ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        assertInstanceOf(EnderMenu.class, ben.containerMenu);
        assertTrue(ben.containerMenu.getSlot(0).getItem().isEmpty(), "personal slots are his own");
        // Slot 30 is a shared slot, so ben sees the box ana placed there.
        assertEquals("Minerais", ben.containerMenu.getSlot(30).getItem().getHoverName().getString());
        server.stop();
        // Stopping the server has to save the shared slots, which is why the file is checked right
        // after the stop.
        assertTrue(Files.isRegularFile(dir.resolve("world/elvelio_shared_ender.dat")));

        // The same temp directory, so the new server loads the world the first one saved.
        server = TestGame.start(dir);
        ServerPlayer cid = server.join("EnderCid", true);
        server.runCommand(cid, "enderchest");
        ItemStack kept = cid.containerMenu.getSlot(30).getItem();
        assertEquals("Minerais", kept.getHoverName().getString());
        // Reads the first non-empty item inside the kept box, which must be the 7 diamonds.
        assertEquals(7, kept.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY)
                .nonEmptyItemCopyStream().findFirst().orElseThrow().getCount());
        server.stop();
    }
}
