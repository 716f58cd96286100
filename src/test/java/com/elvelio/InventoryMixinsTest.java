package com.elvelio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InventoryMixinsTest {

    @TempDir
    Path dir;
    MinecraftServer server;
    ServerPlayer ann;

    @BeforeEach
    void start() throws Exception {
        server = TestGame.start(dir);
        ann = server.join("Ann", true);
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /** TotemToOffhandMixin, applied by the stand-in's loader: a shift-clicked totem lands in the empty off-hand. */
    @Test
    void aShiftClickedTotemGoesToTheEmptyOffhand() {
        ann.getInventory().setItem(9, new ItemStack(Items.TOTEM_OF_UNDYING));
        ann.getInventory().setItem(10, new ItemStack(Items.TOTEM_OF_UNDYING));
        ann.inventoryMenu.clicked(9, 0, ContainerInput.QUICK_MOVE, ann);
        assertTrue(ann.getOffhandItem().is(Items.TOTEM_OF_UNDYING));
        assertTrue(ann.getInventory().getItem(9).isEmpty());
        // The off-hand is taken now: the second totem moves as the game moves it, to the hotbar.
        ann.inventoryMenu.clicked(10, 0, ContainerInput.QUICK_MOVE, ann);
        assertTrue(ann.getInventory().getItem(0).is(Items.TOTEM_OF_UNDYING));
        assertEquals(1, ann.getOffhandItem().getCount());
    }

    /** InventoryFillOrderMixin: items the player walks over top up the off-hand, then the partial stacks in index order. */
    @Test
    void pickedUpItemsTopUpTheOffhandThenTheSlotsInOrder() {
        Inventory inv = ann.getInventory();
        inv.setItem(0, new ItemStack(Items.STICK));
        inv.setItem(Inventory.SLOT_OFFHAND, new ItemStack(Items.STONE, 60));
        inv.setItem(2, new ItemStack(Items.STONE, 64));
        inv.setItem(5, new ItemStack(Items.STONE, 50));
        inv.setItem(7, new ItemStack(Items.STONE, 30));
        inv.setSelectedSlot(7); // the game would fill the held stack first
        ann.level().addFreshEntity(new ItemEntity(ann.level(), ann.getX() + 1, ann.getY(), ann.getZ(), new ItemStack(Items.STONE, 30)));
        ann.level().addFreshEntity(new ItemEntity(ann.level(), ann.getX(), ann.getY() + 2, ann.getZ(), new ItemStack(Items.IRON_INGOT, 3)));
        ItemEntity thrown = new ItemEntity(ann.level(), ann.getX(), ann.getY(), ann.getZ(), new ItemStack(Items.DIAMOND));
        thrown.setPickUpDelay(3);
        ann.level().addFreshEntity(thrown);
        server.tick();
        assertEquals(64, inv.getItem(Inventory.SLOT_OFFHAND).getCount());
        assertEquals(64, inv.getItem(5).getCount());
        assertEquals(42, inv.getItem(7).getCount());
        // No stack of iron has room: the ingots take the first free slot.
        assertTrue(inv.getItem(1).is(Items.IRON_INGOT));
        assertEquals(3, inv.getItem(1).getCount());
        // An item still under its pickup delay lies there until the delay is over.
        server.tick();
        assertFalse(thrown.isRemoved());
        server.tick();
        assertTrue(thrown.isRemoved());
    }

    /** OffhandFirstMoveMixin: a shift-click out of a chest tops up the same item in the off-hand first. */
    @Test
    void aShiftMoveIntoTheInventoryTopsUpTheOffhandFirst() {
        BlockPos pos = new BlockPos(0, 64, 2);
        ann.level().setBlock(pos, Blocks.CHEST.defaultBlockState(), 3);
        Container chest = (Container) ann.level().getBlockEntity(pos);
        chest.setItem(0, new ItemStack(Items.STONE, 40));
        chest.setItem(1, new ItemStack(Items.DIAMOND, 5));
        ann.snapTo(0.5, 64, 0.5, 0, 0);
        ann.getInventory().setItem(Inventory.SLOT_OFFHAND, new ItemStack(Items.STONE, 50));
        ann.getInventory().setItem(9, new ItemStack(Items.STONE, 10));
        ann.gameMode.useItemOn(ann, ann.level(), ann.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.NORTH, pos, false));
        assertInstanceOf(ChestMenu.class, ann.containerMenu);

        ann.containerMenu.clicked(0, 0, ContainerInput.QUICK_MOVE, ann);
        assertEquals(64, ann.getOffhandItem().getCount());
        assertEquals(36, ann.getInventory().getItem(9).getCount());
        // The off-hand holds stone: the diamonds go the usual way.
        ann.containerMenu.clicked(1, 0, ContainerInput.QUICK_MOVE, ann);
        assertTrue(ann.getOffhandItem().is(Items.STONE));
        assertEquals(5, ann.getInventory().getItem(8).getCount());
    }
}
