/*
 * Drives the duplicator screen on the client against its menu on the server. Fuel in the fuel slot
 * is turned into points with the Convertir button, and an item in slot 0 is duplicated with the
 * Dupliquer button. The status line and a paged history tooltip are read back from drawScreen.
 * openDuplicator must run first in each test: it starts the server, places the duplicator on stone
 * by using the floor, and opens it by using the placed block. put() moves a stack into a menu slot
 * through the same pickup clicks a player makes.
 */
package com.elvelio.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvelio.TestGame;
import com.elvelio.duplicator.DuplicatorMenu;
import com.elvelio.registry.ModBlocks;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DuplicatorScreenTest {

    // The 176×253 screen in the 427×240 window: its corner is at (125, -6).
    static final MouseButtonEvent DUPLICATE = new MouseButtonEvent(150, 70, 1);
    /**
     * (427 - 176) / 2 = 125 and (240 - 253) / 2 = -6 in integer division, so DUPLICATE lands 25
     * pixels in and CONVERT 85 pixels in, both 76 below the top.
     */
    static final MouseButtonEvent CONVERT = new MouseButtonEvent(210, 70, 1);
    static final int HISTORY_X = 285, HISTORY_Y = 3;

    @TempDir
    Path dir;
    MinecraftServer server;
    ServerPlayer player;
    Minecraft client;
    DuplicatorMenu menu;

    @AfterEach
    void stop() {
        server.stop();
    }

    /** The player places a duplicator on a stone floor and uses it: the screen opens. */
    void openDuplicator(String name) throws Exception {
        server = TestGame.start(dir);
        player = server.join(name, true);
        // The duplicator is placed on top of this stone at (2, 0, 0), so it stands at (2, 1, 0).
        BlockPos floor = new BlockPos(2, 0, 0);
        server.overworld().setBlock(floor, Blocks.STONE.defaultBlockState(), 3);
        player.getInventory().setItem(0, new ItemStack(ModBlocks.DUPLICATOR));
        use(floor);
        // The second use, on the placed block, opens its menu; the cast below takes that menu as
        // the player's open one.
        use(floor.above());
        menu = (DuplicatorMenu) player.containerMenu;
        client = Minecraft.forPlayer(player);
        assertInstanceOf(DuplicatorScreen.class, client.screen());
    }

    void use(BlockPos pos) {
        player.gameMode.useItemOn(player, server.overworld(), player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /** The player picks the stack up from the inventory and puts it down in that menu slot. */
    void put(int slot, Item item, int count) {
        // The helper relies on menu slot MACHINE_SLOTS, the first past the machine's own, showing
        // inventory slot 9. Picking it up and clicking the target slot moves the whole stack
        // there.
        player.getInventory().setItem(9, new ItemStack(item, count));
        menu.clicked(DuplicatorMenu.MACHINE_SLOTS, 0, ContainerInput.PICKUP, player);
        menu.clicked(slot, 0, ContainerInput.PICKUP, player);
    }

    @Test
    void buttonsConvertAndDuplicateWhileTheScreenShowsPointsAndStatus() throws Exception {
        openDuplicator("Dsa");
        List<String> drawn = client.drawScreen();
        assertTrue(drawn.containsAll(List.of("Duplicateur", "Dupliquer", "Convertir", "Carburant", "0")), drawn::toString);
        // 64 stone in the fuel slot is worth 12,8 points before conversion, 0,2 per stone as the
        // history test also shows; the screen uses a comma as the decimal separator.
        put(DuplicatorMenu.MENU_FUEL_START, Items.STONE, 64);
        assertTrue(client.drawScreen().contains("+12,8 points"), () -> client.drawScreen().toString());
        client.mouseClicked(CONVERT);
        // The menu reports 12, the whole points of 12,8, while the screen still draws 12,8.
        assertEquals(12, menu.points());
        assertTrue(client.drawScreen().contains("12,8"), () -> client.drawScreen().toString());
        put(0, Items.STONE, 1);
        // One stone in slot 0 costs 1 point and takes 1 second to duplicate.
        assertTrue(client.drawScreen().contains("1 pts — 1 s"), () -> client.drawScreen().toString());
        client.mouseClicked(DUPLICATE);
        assertTrue(menu.running());
        // Once the run starts, the status line counts the seconds left.
        assertTrue(client.drawScreen().contains("1 s restantes"), () -> client.drawScreen().toString());
    }

    @Test
    void statusLineNamesWhatStopsADuplication() throws Exception {
        openDuplicator("Dsb");
        put(0, Items.DIAMOND, 1);
        // A diamond is refused as not duplicable.
        assertTrue(client.drawScreen().contains("Objet non duplicable"), () -> client.drawScreen().toString());
        // Quick-moving slot 0 takes the diamond back out before the stone goes in.
        menu.clicked(0, 0, ContainerInput.QUICK_MOVE, player);
        put(0, Items.STONE, 1);
        // With no points yet, the status reports too few points.
        assertTrue(client.drawScreen().contains("Pas assez de points"), () -> client.drawScreen().toString());
        put(DuplicatorMenu.MENU_FUEL_START, Items.STONE, 10);
        // 10 stone convert to 2 points, enough for the 1-point stone; after 8 server ticks the
        // status reports the output as full.
        client.mouseClicked(CONVERT);
        client.mouseClicked(DUPLICATE);
        for (int i = 0; i < 8; i++) server.tick();
        assertTrue(client.drawScreen().contains("Sortie pleine"), () -> client.drawScreen().toString());
    }

    @Test
    void historyIconShowsTheFuelLogFivePerPage() throws Exception {
        openDuplicator("Dsc");
        client.mouseMoved(HISTORY_X, HISTORY_Y);
        // Hovering the icon with an empty log shows the no-conversions line.
        assertTrue(client.drawScreen().contains("Aucune conversion pour l'instant"), () -> client.drawScreen().toString());
        // Six conversions of one stone each, 0,2 points apiece, give six log lines under the
        // player's name.
        for (int i = 0; i < 6; i++) {
            put(DuplicatorMenu.MENU_FUEL_START, Items.STONE, 1);
            client.mouseClicked(CONVERT);
        }
        client.mouseMoved(HISTORY_X, HISTORY_Y);
        List<String> drawn = client.drawScreen();
        // At five per page, page 1 of 2 holds five lines.
        assertEquals(5, drawn.stream().filter(s -> s.startsWith("Dsc · ") && s.endsWith(" · +0,2 pts")).count(), drawn::toString);
        assertTrue(drawn.contains("Page 1/2 — molette pour défiler"), drawn::toString);
        // Scrolling down by one moves to page 2, which holds the sixth line.
        client.screen().mouseScrolled(HISTORY_X, HISTORY_Y, 0, -1);
        drawn = client.drawScreen();
        assertEquals(1, drawn.stream().filter(s -> s.startsWith("Dsc · ")).count(), drawn::toString);
        assertTrue(drawn.contains("Page 2/2 — molette pour défiler"), drawn::toString);
    }
}
