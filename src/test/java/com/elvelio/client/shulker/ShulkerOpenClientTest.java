/*
 * Checks the client side of opening a shulker box from inside a chest screen and of marking items
 * to collect. Before each test a fresh server and client start. The player gets a box holding
 * stone and a diamond in hotbar slot 0 and ten stone in slot 1, and a 27-slot chest menu is
 * opened. Clicks and key presses go to the client at fixed pixel positions. Results are read from
 * the server player's open menu, from ShulkerFilter and from the fills of the last drawn frame.
 */
package com.elvelio.client.shulker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvelio.TestGame;
import com.elvelio.shulker.ShulkerFilter;
import com.elvelio.shulker.ShulkerMenu;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShulkerOpenClientTest {

    // A 176×166 chest screen in the 427×240 window: its corner is at (125, 37); the centre of
    // chest slot 0 is at (141, 63), of hotbar slots 0 and 1 at (141, 188) and (159, 188).
    static final int SLOT0_X = 141, SLOT0_Y = 63, HOTBAR_Y = 188;

    @TempDir
    Path dir;
    MinecraftServer server;
    ServerPlayer sam;
    Minecraft client;
    ItemStack box;

    @BeforeEach
    void start() throws Exception {
        server = TestGame.start(dir);
        sam = server.join("ShulkerClient", true);
        client = Minecraft.forPlayer(sam);
        box = new ItemStack(Items.SHULKER_BOX);
        box.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(
                List.of(new ItemStack(Items.STONE), new ItemStack(Items.DIAMOND))));
        sam.getInventory().setItem(0, box);
        sam.getInventory().setItem(1, new ItemStack(Items.STONE, 10));
        // Opened server-side, so every test starts inside a chest screen, the case in which right
        // clicks on the box are handled.
        sam.openMenu(new SimpleMenuProvider((id, inv, p) -> new ChestMenu(MenuType.GENERIC_9x3, id, inv,
                new SimpleContainer(27), 3), Component.literal("Coffre")));
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    private void rightClick(double x, double y) {
        // Button 3 is the right click these tests send; the other clicks here use button 1.
        client.mouseClicked(new MouseButtonEvent(x, y, 3));
    }

    @Test
    void aRightClickOnABoxInAChestScreenOpensIt() {
        // On another item the right click stays the game's: half the stack on the cursor.
        rightClick(159, HOTBAR_Y);
        assertInstanceOf(ChestMenu.class, sam.containerMenu);
        assertFalse(sam.containerMenu instanceof ShulkerMenu);
        // Ten stone halved leaves five on the cursor, showing the game's own right click ran.
        assertEquals(5, sam.containerMenu.getCarried().getCount());
        // Clicks the stone slot again with button 1 before the box is tried.
        client.mouseClicked(new MouseButtonEvent(159, HOTBAR_Y, 1));

        rightClick(141, HOTBAR_Y);
        assertInstanceOf(ShulkerMenu.class, sam.containerMenu);
        assertInstanceOf(ContainerScreen.class, client.screen());
        // Slots 0 and 1 of the opened menu hold the box's two stored stacks, in the order they
        // were put into the container component.
        assertEquals(List.of("1 minecraft:stone", "1 minecraft:diamond"),
                List.of(sam.containerMenu.getSlot(0).getItem().toString(), sam.containerMenu.getSlot(1).getItem().toString()));
    }

    private long marks() {
        client.drawScreen();
        // Draws a frame first so the count reflects the current state, then counts only FILL draws
        // in that exact colour, so other fills in the frame are ignored.
        return client.lastFrame().drawn().stream()
                .filter(d -> d.what().equals(GuiGraphicsExtractor.FILL) && d.color() == 0x99E03A3A).count();
    }

    @Test
    void theCollectKeyArmsTheHoveredItemAndItsSlotIsMarkedRed() {
        rightClick(141, HOTBAR_Y);
        assertEquals(0, marks());
        // Over a slot of the player's inventory the key arms nothing.
        client.mouseMoved(159, HOTBAR_Y);
        // The mouse is over hotbar stone, not over a slot of the box, so the key leaves the box's
        // collect list empty.
        client.keyPressed(new KeyEvent(6));
        assertEquals(List.of(), ShulkerFilter.collected(box));

        client.mouseMoved(SLOT0_X, SLOT0_Y);
        client.keyPressed(new KeyEvent(6));
        assertEquals(List.of("minecraft:stone"), ShulkerFilter.collected(box));
        // One armed slot gives four red fills. One of them starts at (132, 54), which is the
        // slot-0 centre (141, 63) moved 9 pixels left and 9 up.
        assertEquals(4, marks());
        assertTrue(client.lastFrame().drawn().stream().anyMatch(d -> d.x() == 132 && d.y() == 54 && d.color() == 0x99E03A3A));
    }
}
