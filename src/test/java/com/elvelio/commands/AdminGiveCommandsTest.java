/*
 * Checks the mod's give commands against permission levels. At level 2 each of the ten commands
 * returns 1 and adds its item. Below level 2 each one is unknown and gives nothing. An item that
 * fits nowhere in a full inventory is dropped near the player. Inventories are compared as
 * "path×count" strings in slot order.
 */
package com.elvelio.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvelio.TestGame;
import com.elvelio.spawner.Souls;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AdminGiveCommandsTest {

    /**
     * Each command is expected to add one stack, so this order fixes the order checked later; the
     * soul from "givesoul zombie" is eighth and lands at index 7.
     */
    private static final List<String> COMMANDS = List.of("giveelevator", "givespawner", "givesoulcollector",
            "giveplanter or", "giveplanter rouille", "giveaimant", "givebatisseur", "givesoul zombie", "give3x3", "givepog");

    @TempDir
    Path dir;

    private static List<String> inventory(ServerPlayer p) {
        List<String> items = new ArrayList<>();
        // Walks every slot in index order and skips empty ones, so the list records the order
        // items landed in, not their slot numbers.
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            ItemStack s = p.getInventory().getItem(i);
            if (!s.isEmpty()) items.add(BuiltInRegistries.ITEM.getKey(s.getItem()).getPath() + "×" + s.getCount());
        }
        return items;
    }

    @Test
    void anOpOfLevelTwoGetsEachItem() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerPlayer op = server.join("Oscar", true);
        server.setPermissionLevel(op, 2);
        for (String command : COMMANDS) assertEquals(1, server.runCommand(op, command), command);

        // One entry per command, in command order. The elevator command gives 16, each other
        // command gives 1, and "giveplanter rouille" yields planter_fer.
        assertEquals(List.of("elevator×16", "soul_spawner×1", "collecteur×1", "planter_or×1", "planter_fer×1", "aimant×1",
                "batisseur×1", "ame×1", "enchanted_book×1", "pog×1"), inventory(op));
        assertEquals("minecraft:zombie", Souls.soulType(op.getInventory().getItem(7)));
        server.stop();
    }

    @Test
    void belowLevelTwoEveryGiveIsUnknown() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerPlayer mod = server.join("Moe", true);
        server.setPermissionLevel(mod, 1);
        for (String command : COMMANDS) {
            assertEquals(0, server.runCommand(mod, command), command);
            // A player below level 2 gets the dispatcher's unknown-command reply, so the commands
            // are hidden rather than refused with a message of their own.
            assertTrue(mod.received().getLast().startsWith("[chat] Unknown or incomplete command"), command);
        }
        assertEquals(List.of(), inventory(mod));
        server.stop();
    }

    @Test
    void whatAFullInventoryCannotTakeIsDroppedAtThePlayer() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerPlayer op = server.join("Olga", true);
        server.setPermissionLevel(op, 4);
        // Slots 0 to 35 each get a full stack of 64 sticks, so the magnet cannot go into the
        // inventory.
        for (int i = 0; i < 36; i++) op.getInventory().setItem(i, new ItemStack(Items.STICK, 64));
        server.runCommand(op, "giveaimant");
        // Searches for item entities in the player's block box widened by 2 in every direction;
        // exactly one must be there, and it must be the magnet.
        List<ItemEntity> drops = op.level().getEntitiesOfClass(ItemEntity.class, new AABB(op.blockPosition()).inflate(2));
        assertEquals(1, drops.size());
        assertEquals("aimant", BuiltInRegistries.ITEM.getKey(drops.getFirst().getItem().getItem()).getPath());
        server.stop();
    }
}
