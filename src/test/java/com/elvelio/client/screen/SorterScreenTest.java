/*
 * Drives the sorter screen against its menu: filter items, the assign, rest and unassign buttons,
 * and the links panel with its confirm popup. Each test calls start() first, which places two
 * chests and a sorter on stone, then open() to show the screen. Linking a chest takes two steps: a
 * screen button arms the link and closes the screen, then a server-side use on a chest completes
 * it. That is why each link is followed by another open(). Screen text comes from drawScreen, the
 * link list from SorterClient.current(), and outlines from drawLevel.
 */
package com.elvelio.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvelio.TestGame;
import com.elvelio.client.sorter.SorterClient;
import com.elvelio.registry.ModBlocks;
import com.elvelio.sorter.SorterBlockEntity;
import com.elvelio.sorter.SorterMenu;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SorterScreenTest {

    /**
     * One chest block instance, built from its class, serves both chests.
     */
    static final ChestBlock CHEST = new ChestBlock(BlockBehaviour.Properties.of());
    static final BlockPos SORTER = new BlockPos(2, 1, 0);
    /**
     * Chest A lies two blocks east of the sorter and chest B four blocks west, all at y 1.
     */
    static final BlockPos CHEST_A = new BlockPos(4, 1, 0);
    static final BlockPos CHEST_B = new BlockPos(-2, 1, 0);
    // The 176×268 screen in the 427×240 window: its corner is at (125, -14).
    static final MouseButtonEvent ASSIGN = new MouseButtonEvent(150, 145, 1);
    static final MouseButtonEvent UNASSIGN = new MouseButtonEvent(200, 145, 1);
    static final MouseButtonEvent REST = new MouseButtonEvent(260, 145, 1);
    static final MouseButtonEvent SHOW_LIST = new MouseButtonEvent(320, 0, 1);
    // With the list shown the screen moves to x 53 and the panel to x 233; rows are 18 high from y 4.
    static final int CROSS_X = 362, REST_ROW_Y = 10, CHEST_ROW_Y = 28;
    /**
     * Popup buttons: clearing on the left, cancelling on the right.
     */
    static final MouseButtonEvent POPUP_CLEAR = new MouseButtonEvent(150, 135, 1);
    static final MouseButtonEvent POPUP_CANCEL = new MouseButtonEvent(250, 135, 1);

    @TempDir
    Path dir;
    MinecraftServer server;
    ServerPlayer player;
    Minecraft client;

    @AfterEach
    void stop() {
        server.stop();
    }

    void start(String name) throws Exception {
        server = TestGame.start(dir);
        player = server.join(name, true);
        client = Minecraft.forPlayer(player);
        server.overworld().setBlock(CHEST_A, CHEST.defaultBlockState(), 3);
        server.overworld().setBlock(CHEST_B, CHEST.defaultBlockState(), 3);
        server.overworld().setBlock(SORTER.below(), Blocks.STONE.defaultBlockState(), 3);
        player.getInventory().setItem(0, new ItemStack(ModBlocks.SORTER));
        // Using the stone's top face places the sorter from slot 0 at SORTER.
        use(SORTER.below());
    }

    void use(BlockPos pos) {
        player.gameMode.useItemOn(player, server.overworld(), player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /** Uses the sorter: its screen opens on the client. */
    SorterMenu open() {
        use(SORTER);
        assertInstanceOf(SorterScreen.class, client.screen());
        return (SorterMenu) player.containerMenu;
    }

    /** A screen button arms a link: the menu closes, then the chest clicked completes it. */
    void pressThenClick(MouseButtonEvent button, BlockPos chest) {
        client.mouseClicked(button);
        client.tick();
        assertNull(client.screen());
        // The chest is used server-side to complete the armed link, once the screen is confirmed
        // closed.
        use(chest);
    }

    void putStoneInFilter(SorterMenu menu) {
        // Moves one stone, by way of inventory slot 9 shown at MACHINE_SLOTS, into the menu slot
        // just past the buffer's BUFFER_SIZE slots.
        player.getInventory().setItem(9, new ItemStack(Items.STONE));
        menu.clicked(SorterMenu.MACHINE_SLOTS, 0, ContainerInput.PICKUP, player);
        menu.clicked(SorterBlockEntity.BUFFER_SIZE, 0, ContainerInput.PICKUP, player);
    }

    List<String> drawn() {
        return client.drawScreen();
    }

    @Test
    void threeButtonsAssignSetTheRestAndUnassign() throws Exception {
        start("Ssa");
        SorterMenu menu = open();
        assertTrue(drawn().containsAll(List.of("Trieur", "Entrée", "Filtres", "Assigner", "Désassigner", "Le reste")),
                drawn()::toString);
        putStoneInFilter(menu);
        // A filter alone links nothing.
        assertTrue(drawn().contains("0 lié(s)"), drawn()::toString);
        pressThenClick(ASSIGN, CHEST_A);
        open();
        // Assigning with stone in the filter and then using chest A adds one link.
        assertTrue(drawn().contains("1 lié(s)"), drawn()::toString);
        assertFalse(drawn().contains("Reste : oui"), drawn()::toString);
        pressThenClick(REST, CHEST_B);
        open();
        // Using chest B after the rest button marks the rest as linked.
        assertTrue(drawn().contains("Reste : oui"), drawn()::toString);
        client.mouseClicked(UNASSIGN);
        // Unassign reports one route removed in the action bar, and the link count drops back to
        // 0.
        assertEquals("[actionbar] 1 route(s) retirée(s).", player.received().getLast());
        assertTrue(drawn().contains("0 lié(s)"), drawn()::toString);
    }

    @Test
    void linksPanelRemovesARowOnlyAfterShiftClickAndConfirmation() throws Exception {
        start("Ssb");
        putStoneInFilter(open());
        pressThenClick(ASSIGN, CHEST_A);
        open();
        pressThenClick(REST, CHEST_B);
        open();
        client.mouseClicked(SHOW_LIST);
        // The panel lists both chests: the rest row for chest B at -2 1 0 and the filtered row for
        // chest A at 4 1 0, each with a cross.
        assertTrue(drawn().containsAll(List.of("Coffres (2)", "Le reste", "-2 1 0", "4 1 0", "✕")), drawn()::toString);

        // A three-argument click on the rest row's cross opens no popup.
        client.mouseClicked(new MouseButtonEvent(CROSS_X, REST_ROW_Y, 1));
        assertFalse(drawn().contains("Retirer ce lien ?"), drawn()::toString);
        // The four-argument click on the same cross opens the confirm popup naming the rest link
        // to chest B.
        client.mouseClicked(new MouseButtonEvent(CROSS_X, REST_ROW_Y, 1, 1));
        assertTrue(drawn().containsAll(List.of("Retirer ce lien ?", "Le reste vers -2 1 0")), drawn()::toString);
        // Key 41 closes the popup and leaves the sorter screen open.
        client.keyPressed(new KeyEvent(41));
        assertFalse(drawn().contains("Retirer ce lien ?"), drawn()::toString);
        assertInstanceOf(SorterScreen.class, client.screen());
        client.mouseClicked(new MouseButtonEvent(CROSS_X, REST_ROW_Y, 1, 1));
        client.mouseClicked(POPUP_CANCEL);
        // Cancel keeps the rest link, which the client still holds as its fallback.
        assertTrue(SorterClient.current().fallback().isPresent());

        client.mouseClicked(new MouseButtonEvent(CROSS_X, CHEST_ROW_Y, 1, 1));
        // On the chest row, the popup counts the one filter item sent to chest A.
        assertTrue(drawn().contains("1 objet(s) vers 4 1 0"), drawn()::toString);
        client.mouseClicked(POPUP_CLEAR);
        // Clearing removes the filtered link: the entry list is empty, and the panel counts one
        // chest, the rest link.
        assertEquals(List.of(), SorterClient.current().entries());
        assertTrue(drawn().contains("Coffres (1)"), drawn()::toString);
        // The server menu also counts nothing linked in the current batch.
        assertEquals(0, ((SorterMenu) player.containerMenu).linkedInBatch());
    }

    @Test
    void clickingALinkRowOutlinesItsChestButItsCrossDoesNot() throws Exception {
        start("Ssc");
        putStoneInFilter(open());
        pressThenClick(ASSIGN, CHEST_A);
        open();
        client.mouseClicked(SHOW_LIST);
        client.mouseClicked(new MouseButtonEvent(CROSS_X, REST_ROW_Y, 1));
        // A click on the cross alone draws no outline in the level.
        assertEquals(0, client.drawLevel());
        client.mouseClicked(new MouseButtonEvent(280, REST_ROW_Y, 1));
        // A click at x 280 on that row, left of the cross, outlines one chest.
        assertEquals(1, client.drawLevel());
    }
}
