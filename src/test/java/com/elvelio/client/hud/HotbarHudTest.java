/*
 * Checks two hotbar HUD features on the client. The first is an off-hand frame drawn left of the
 * hotbar even when the off hand is empty. The second is the enchantment lines shown below an
 * item's name after switching to it. Each test starts a fresh server, joins one player, and reads
 * either the client's last drawn frame or the text lines drawHud returns. Those lines are
 * translation keys, so names and levels are matched as keys.
 */
package com.elvelio.client.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvelio.TestGame;
import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HotbarHudTest {

    @TempDir
    Path dir;
    MinecraftServer server;
    ServerPlayer ann;
    Minecraft client;

    @BeforeEach
    void start() throws Exception {
        server = TestGame.start(dir);
        ann = server.join("Annelise", true);
        client = Minecraft.forPlayer(ann);
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /** The off-hand frames the HUD drew in its last frame. */
    private List<GuiGraphicsExtractor.Drawn> offhandFrames() {
        // A client tick comes before the draw so the HUD sees the latest inventory. Only sprites
        // whose id starts with the off-hand frame prefix are kept, whichever side they are for.
        client.tick();
        client.drawHud();
        return client.lastFrame().drawn().stream().filter(d -> d.what().startsWith("minecraft:hud/hotbar_offhand")).toList();
    }

    @Test
    void theOffhandSlotIsDrawnLeftOfTheHotbarEvenWhenEmpty() {
        // Right-handed: left of the hotbar (213 - 91 - 29), its top one pixel into the bottom row.
        assertEquals(List.of(new GuiGraphicsExtractor.Drawn("minecraft:hud/hotbar_offhand_left", null, 93, 217, 0xFFFFFFFF)),
                offhandFrames());
        // Holding something, the game's own frame is the only one.
        ann.getInventory().setItem(Inventory.SLOT_OFFHAND, new ItemStack(Items.TOTEM_OF_UNDYING));
        // With a totem in the off hand, exactly one frame is drawn, not a second one on top of the
        // game's own.
        assertEquals(1, offhandFrames().size());
    }

    @Test
    void switchingToAnEnchantedItemShowsOneLinePerEnchantmentUnderItsName() {
        // A netherite pickaxe with Efficiency 5 and Unbreaking 3, set through the server's
        // enchantment registry.
        ItemStack pick = new ItemStack(Items.NETHERITE_PICKAXE);
        var enchantments = server.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        EnchantmentHelper.updateEnchantments(pick, m -> {
            m.set(enchantments.get(Enchantments.EFFICIENCY).orElseThrow(), 5);
            m.set(enchantments.get(Enchantments.UNBREAKING).orElseThrow(), 3);
        });
        // Slot 0 holds a stick and is the one shown first; the pickaxe waits in slot 1.
        ann.getInventory().setItem(0, new ItemStack(Items.STICK));
        ann.getInventory().setItem(1, pick);
        client.tick();
        List<String> hud = client.drawHud();
        assertTrue(hud.contains("item.minecraft.stick"), hud::toString);
        // No enchantment line shows while the plain stick is held.
        assertFalse(hud.stream().anyMatch(s -> s.startsWith("enchantment.")), hud::toString);

        InputConstants.setKeyDown(31, true);   // key 2: the second hotbar slot
        // The key goes down and up before the client ticks, and the slot change shows after that
        // tick.
        InputConstants.setKeyDown(31, false);
        client.tick();
        hud = client.drawHud();
        int name = hud.indexOf("item.minecraft.netherite_pickaxe");
        assertTrue(name >= 0, hud::toString);
        // The two lines follow the name directly, in the order the enchantments were set, each as
        // an enchantment key plus a level key.
        assertEquals(List.of("enchantment.minecraft.efficiency enchantment.level.5",
                "enchantment.minecraft.unbreaking enchantment.level.3"), hud.subList(name + 1, name + 3));
    }
}
