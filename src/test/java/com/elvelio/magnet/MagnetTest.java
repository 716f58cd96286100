/*
 * Tests the magnet item. Switched on, it pulls dropped items toward its holder, leaves to normal
 * pickup what the player already reaches, parks drops around the player when nothing fits, and
 * stops while worn out. On the client it only predicts the pull. Before each test a server starts
 * in a temporary folder with MaxMagnet as an operator at 0.5, 64, 0.5, and /giveaimant puts the
 * magnet in hotbar slot 0, where magnet() reads it.
 */
package com.elvelio.magnet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvelio.TestGame;
import com.elvelio.registry.ModComponents;
import com.elvelio.registry.ModItems;
import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MagnetTest {

    @TempDir
    Path dir;
    MinecraftServer server;
    ServerPlayer max;
    ServerLevel level;
    Minecraft client;

    @BeforeEach
    void start() throws Exception {
        server = TestGame.start(dir);
        max = server.join("MaxMagnet", true);
        level = max.level();
        client = Minecraft.forPlayer(max);
        max.snapTo(0.5, 64, 0.5, 0, 0);
        server.setPermissionLevel(max, 2);
        server.runCommand(max, "giveaimant");
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    private ItemStack magnet() {
        return max.getInventory().getItem(0);
    }

    /** A right-click in the air with the magnet held: the use key, through the client. */
    private void toggle() {
        // The button is held for one client tick and released for the next, so the client sees one
        // use press.
        InputConstants.setMouseDown(3, true);
        client.tick();
        InputConstants.setMouseDown(3, false);
        client.tick();
    }

    private ItemEntity drop(double x, double y, double z, ItemStack stack) {
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        level.addFreshEntity(item);
        return item;
    }

    @Test
    void aSwitchedOnMagnetPullsWhatThePlayersOwnPickupLeaves() {
        assertTrue(magnet().is(ModItems.AIMANT));
        toggle();
        assertTrue(magnet().get(ModComponents.MAGNET_ACTIVE));
        // The emeralds are 5 blocks east, out of pickup reach; the iron is 0.4 blocks away, inside
        // it.
        ItemEntity far = drop(5.5, 64.4, 0.5, new ItemStack(Items.EMERALD, 3));
        ItemEntity near = drop(0.9, 64.4, 0.5, new ItemStack(Items.IRON_INGOT, 5));
        server.tick();
        // The player walks over the near one and picks it up itself, before the magnet: no wear.
        assertTrue(near.isRemoved());
        // Slot 0 holds the magnet, so the iron goes into slot 1.
        assertEquals(5, max.getInventory().getItem(1).getCount());
        assertEquals(0, magnet().getDamageValue());
        // The far one is drawn in.
        assertTrue(far.getDeltaMovement().x < 0 && far.isNoGravity());

        // Switched off: nothing is pulled and the drop falls again.
        toggle();
        assertFalse(magnet().get(ModComponents.MAGNET_ACTIVE));
        // Velocity is cleared by hand so that any new pull would show up after the tick.
        far.setDeltaMovement(Vec3.ZERO);
        server.tick();
        assertEquals(Vec3.ZERO, far.getDeltaMovement());
        assertFalse(far.isNoGravity());
    }

    @Test
    void withAFullInventoryDropsAreParkedAroundThePlayer() {
        toggle();
        // Slots 1 to 35 full of stone leave no room, while slot 0 keeps the magnet.
        for (int i = 1; i < 36; i++) max.getInventory().setItem(i, new ItemStack(Items.STONE, 64));
        ItemEntity item = drop(3.5, 64.4, 0.5, new ItemStack(Items.EMERALD));
        server.tick();
        assertFalse(item.isRemoved());
        double ring = Math.hypot(item.getX() - max.getX(), item.getZ() - max.getZ());
        // The drop stops 1.6 blocks from the player on the horizontal and stays still instead of
        // being drawn into a full inventory.
        assertEquals(1.6, ring, 1e-6);
        assertEquals(Vec3.ZERO, item.getDeltaMovement());
        // A stack it can merge into is room enough: it is pulled again.
        max.getInventory().setItem(5, new ItemStack(Items.EMERALD, 10));
        // Moving the drop out past the ring lets a fresh pull show as a negative x velocity.
        item.setPos(4.5, 64.4, 0.5);
        server.tick();
        assertTrue(item.getDeltaMovement().x < 0);
    }

    @Test
    void aWornOutMagnetPullsNothingUntilRepaired() {
        toggle();
        // Damage at its maximum makes the magnet worn out.
        magnet().setDamageValue(magnet().getMaxDamage());
        ItemEntity far = drop(4.5, 64.4, 0.5, new ItemStack(Items.PAPER, 4));
        server.tick();
        assertEquals(Vec3.ZERO, far.getDeltaMovement());
        magnet().setDamageValue(0);
        server.tick();
        assertTrue(far.getDeltaMovement().x < 0);
    }

    @Test
    void theClientPredictsThePullWithoutPickingUp() {
        toggle();
        ItemEntity near = drop(0.9, 64.4, 0.5, new ItemStack(Items.IRON_INGOT));
        ItemEntity far = drop(0.5, 64.4, 6.5, new ItemStack(Items.EMERALD));
        // Only the client ticks here: the near drop stays in the world, and the far one, 6 blocks
        // along z, moves toward the player with its gravity left on.
        client.tick();
        assertFalse(near.isRemoved());
        assertTrue(far.getDeltaMovement().z < 0);
        assertFalse(far.isNoGravity());
    }
}
