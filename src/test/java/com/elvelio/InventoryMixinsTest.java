package com.elvelio;

import static org.junit.jupiter.api.Assertions.assertTrue;


import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InventoryMixinsTest {

    @TempDir
    Path dir;

    /** TotemToOffhandMixin, applied by the stand-in's loader: a shift-clicked totem lands in the empty off-hand. */
    @Test
    void aShiftClickedTotemGoesToTheEmptyOffhand() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerPlayer ann = server.join("Ann", true);
        ann.getInventory().setItem(9, new ItemStack(Items.TOTEM_OF_UNDYING));
        ann.inventoryMenu.clicked(9, 0, ContainerInput.QUICK_MOVE, ann);
        assertTrue(ann.getOffhandItem().is(Items.TOTEM_OF_UNDYING));
        assertTrue(ann.getInventory().getItem(9).isEmpty());
        server.stop();
    }
}
