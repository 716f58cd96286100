/*
 * Drives the sorter block end to end on a test server. Each test places three chests and a sorter,
 * then acts as a player by using blocks and clicking menu slots and buttons. It then checks the
 * action-bar text, chest contents, menu state and the links the client holds. The helpers share
 * the server, level and player fields, so placeSorter must run first in every test, and stop after
 * each test relies on it having set server. Button 0 arms a link, button 1 unassigns and button 2
 * arms the choice of the rest chest.
 */
package com.elvelio.sorter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvelio.TestGame;
import com.elvelio.client.screen.SorterScreen;
import com.elvelio.client.sorter.SorterClient;
import com.elvelio.registry.ModBlocks;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Item;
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

class SorterTest {

    /**
     * Chest block used only for its default state, which placeSorter sets at each of the three
     * chest positions.
     */
    static final ChestBlock CHEST = new ChestBlock(BlockBehaviour.Properties.of());
    /**
     * The sorter sits in chunk x 0; CHEST_A is 2 blocks east in the same chunk and CHEST_B at x -2
     * falls in chunk -1, both well inside the range that FAR exceeds.
     */
    static final BlockPos SORTER = new BlockPos(2, 1, 0);
    static final BlockPos CHEST_A = new BlockPos(4, 1, 0);
    static final BlockPos CHEST_B = new BlockPos(-2, 1, 0);
    /** Chunk 12: beyond the sorter's 10 chunks. */
    static final BlockPos FAR = new BlockPos(200, 1, 0);

    @TempDir
    Path dir;
    /**
     * Set by placeSorter and set again in the restart test; every helper reads these fields, so
     * they must point at the live server.
     */
    MinecraftServer server;
    ServerLevel level;
    ServerPlayer player;

    /**
     * Runs after each test, so each test must have started a server; the restart test reassigns
     * server, so this stops the second instance.
     */
    @AfterEach
    void stop() {
        server.stop();
    }

    /** Starts the game with three chests; the player places a sorter on a stone floor. */
    void placeSorter(String name) throws Exception {
        server = TestGame.start(dir);
        player = server.join(name, true);
        level = server.overworld();
        // Flag 3 updates neighbours and sends the change to clients, as in vanilla setBlock; FAR
        // gets a real chest so the out-of-range path has a chest to hit.
        for (BlockPos chest : List.of(CHEST_A, CHEST_B, FAR)) level.setBlock(chest, CHEST.defaultBlockState(), 3);
        place(SORTER);
    }

    void place(BlockPos pos) {
        // The sorter is placed by using its item on the top face of this stone block, so it lands
        // at pos.
        level.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        // Hotbar slot 8 holds the sorter only for this placement; switching to slot 7 afterwards
        // leaves the hand on a slot no test fills, so later uses are empty-hand clicks that open
        // menus and pick chests.
        player.getInventory().setItem(8, new ItemStack(ModBlocks.SORTER));
        player.getInventory().setSelectedSlot(8);
        use(pos.below());
        player.getInventory().setSelectedSlot(7);
    }

    void use(BlockPos pos) {
        // Simulates a right click at the block centre on its top face, through the server-side
        // game mode, with whatever the main hand holds.
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    SorterMenu open() {
        use(SORTER);
        // The cast throws ClassCastException if the use opened nothing, since containerMenu is
        // then still the player's inventory menu.
        return (SorterMenu) player.containerMenu;
    }

    /** The player picks the stack up from the inventory and puts it down in that menu slot. */
    void put(SorterMenu menu, int slot, Item item, int count) {
        // Inventory slot 9 is the first main-inventory slot, and the helper expects menu slot
        // MACHINE_SLOTS to show it, so the two PICKUP clicks lift the whole stack onto the cursor
        // and then drop it into the target slot.
        player.getInventory().setItem(9, new ItemStack(item, count));
        menu.clicked(SorterMenu.MACHINE_SLOTS, 0, ContainerInput.PICKUP, player);
        menu.clicked(slot, 0, ContainerInput.PICKUP, player);
    }

    /** Filter slot 27 gets the item, then the button arms a link and the next chest clicked completes it. */
    void link(Item item, BlockPos chest) {
        SorterMenu menu = open();
        // Index BUFFER_SIZE is the first filter slot, right after buffer slots 0 to BUFFER_SIZE -
        // 1; one item is enough to name the item type.
        put(menu, SorterBlockEntity.BUFFER_SIZE, item, 1);
        menu.clickMenuButton(player, 0);
        use(chest);
    }

    void rest(BlockPos chest) {
        // Button 2 arms the rest chest choice, which the next chest use completes the same way a
        // link is completed.
        open().clickMenuButton(player, 2);
        use(chest);
    }

    String actionBar() {
        // Keeps only the newest action-bar line by reducing to the last match, and returns an
        // empty string when none was sent.
        return player.received().stream().filter(s -> s.startsWith("[actionbar] ")).reduce((a, b) -> b).orElse("");
    }

    Container chest(BlockPos pos) {
        return (Container) level.getBlockEntity(pos);
    }

    /**
     * Ticks at most five times and returns the tick, 1 to 5, on which the slot became empty, or -1
     * if it is still full after five; a result of exactly 5 means the item waited the whole
     * window.
     */
    int ticksUntilEmpty(SorterMenu menu, int slot) {
        for (int i = 1; i <= 5; i++) {
            server.tick();
            if (menu.getSlot(slot).getItem().isEmpty()) return i;
        }
        return -1;
    }

    @Test
    void assignedFilterRoutesTheBufferIntoItsChest() throws Exception {
        placeSorter("Sora");
        SorterMenu menu = open();
        // Opening from the server side also brings up the client SorterScreen for this player.
        assertInstanceOf(SorterScreen.class, Minecraft.forPlayer(player).screen());
        put(menu, SorterBlockEntity.BUFFER_SIZE, Items.STONE, 1);
        menu.clickMenuButton(player, 0);
        assertEquals("[actionbar] 1 objet(s) à assigner : clic droit sur un coffre.", actionBar());
        // Arming a link closes the menu, so the next use targets the chest.
        assertSame(player.inventoryMenu, player.containerMenu);
        use(CHEST_A);
        assertEquals("[actionbar] 1 objet(s) liés à ce coffre.", actionBar());

        menu = open();
        // Ten stones in buffer slot 0 must leave within five ticks and land whole in the first
        // slot of CHEST_A.
        put(menu, 0, Items.STONE, 10);
        assertNotEquals(-1, ticksUntilEmpty(menu, 0));
        assertEquals(10, chest(CHEST_A).getItem(0).getCount());
    }

    @Test
    void unroutedItemsGoToTheRestEveryFiveTicks() throws Exception {
        placeSorter("Sorb");
        link(Items.STONE, CHEST_A);
        rest(CHEST_B);
        assertEquals("[actionbar] Coffre du reste choisi.", actionBar());
        SorterMenu menu = open();
        // Stone has a route and diamond has none, so the diamond must end in CHEST_B, the rest
        // chest.
        put(menu, 0, Items.STONE, 3);
        put(menu, 1, Items.DIAMOND, 2);
        assertNotEquals(-1, ticksUntilEmpty(menu, 0));
        assertEquals(3, chest(CHEST_A).getItem(0).getCount());
        assertEquals(Items.DIAMOND, chest(CHEST_B).getItem(0).getItem());
        // A single stone put in right after a move empties only on the fifth tick, which pins the
        // period at five ticks rather than just within five.
        put(menu, 0, Items.STONE, 1);
        assertEquals(5, ticksUntilEmpty(menu, 0));
    }

    @Test
    void aLinkWaitsPastAFarChestOrAPlainBlockAndExpiresAfterAMinute() throws Exception {
        placeSorter("Sorc");
        // With no filter item, button 0 only reports that the filters are empty and keeps the menu
        // open, so containerMenu below is still the sorter menu.
        open().clickMenuButton(player, 0);
        assertEquals("[actionbar] Pose d'abord des objets dans les filtres.", actionBar());
        SorterMenu menu = (SorterMenu) player.containerMenu;
        put(menu, SorterBlockEntity.BUFFER_SIZE, Items.STONE, 1);
        menu.clickMenuButton(player, 0);
        use(FAR);
        assertEquals("[actionbar] Trop loin : 10 chunks au plus.", actionBar());
        // The link stays armed after the too-far refusal, so this stone block is still checked,
        // and clicking the sorter itself next cancels it.
        use(SORTER.below());
        assertEquals("[actionbar] Ce bloc n'est pas un coffre.", actionBar());
        use(SORTER);
        assertEquals("[actionbar] Assignation annulée.", actionBar());

        open().clickMenuButton(player, 0);
        // 20 ticks per second times 60 is one minute; the extra tick passes the expiry, so the
        // later chest click links nothing and linkedInBatch reads 0.
        for (int i = 0; i < 20 * 60 + 1; i++) server.tick();
        use(CHEST_A);
        assertEquals(0, open().linkedInBatch());
    }

    @Test
    void unassignRemovesTheFiltersRoutesThenTheRest() throws Exception {
        placeSorter("Sord");
        link(Items.STONE, CHEST_A);
        rest(CHEST_B);
        SorterMenu menu = open();
        // Button 1 first removes the routes of the items in the filters, here the stone route.
        menu.clickMenuButton(player, 1);
        assertEquals("[actionbar] 1 route(s) retirée(s).", actionBar());
        // Shift-clicking the filter slot empties the filters, so the next press falls back to
        // removing the rest chest, and a press with neither left gives the empty-filter message.
        menu.clicked(SorterBlockEntity.BUFFER_SIZE, 0, ContainerInput.QUICK_MOVE, player);
        menu.clickMenuButton(player, 1);
        assertEquals("[actionbar] Coffre du reste retiré.", actionBar());
        assertFalse(menu.hasFallback());
        menu.clickMenuButton(player, 1);
        assertEquals("[actionbar] Pose d'abord des objets dans les filtres.", actionBar());
    }

    @Test
    void paperCopiesASorterAndPastesOntoAnother() throws Exception {
        placeSorter("Sore");
        // Two sheets, so the copy splits one off: the hand keeps one and the copy, marked with
        // custom data, goes to another slot.
        player.getInventory().setItem(1, new ItemStack(Items.PAPER, 2));
        player.getInventory().setSelectedSlot(1);
        use(SORTER);
        assertEquals("[actionbar] Ce trieur n'a aucune route.", actionBar());
        player.getInventory().setSelectedSlot(7);
        link(Items.STONE, CHEST_A);
        rest(CHEST_B);
        player.getInventory().setSelectedSlot(1);
        use(SORTER);
        // The count of 2 includes the rest chest alongside the stone link.
        assertEquals("[actionbar] 2 route(s) copiée(s).", actionBar());
        assertEquals(1, player.getMainHandItem().getCount());
        int copy = 0;
        while (!player.getInventory().getItem(copy).has(DataComponents.CUSTOM_DATA)) copy++;
        assertEquals(Items.PAPER, player.getInventory().getItem(copy).getItem());

        BlockPos other = new BlockPos(2, 1, 3);
        // place ends on slot 7, so the copy slot is selected again before pasting; z 3 keeps the
        // new sorter in chunk 0, so both entries paste.
        place(other);
        player.getInventory().setSelectedSlot(copy);
        use(other);
        assertEquals("[actionbar] 2 route(s) collée(s).", actionBar());
        SorterBlockEntity pasted = (SorterBlockEntity) level.getBlockEntity(other);
        assertEquals(List.of(Items.STONE), pasted.itemsLinkedTo(java.util.Set.of(CHEST_A)));

        BlockPos far = new BlockPos(400, 1, 0);
        // x 400 is chunk 25, 25 chunks from CHEST_A and 26 from CHEST_B, past the 10-chunk limit,
        // and the paste reports both entries as skipped.
        place(far);
        player.getInventory().setSelectedSlot(copy);
        use(far);
        assertEquals("[actionbar] 0 route(s) collée(s), 2 ignorée(s).", actionBar());
    }

    @Test
    void linksFiltersAndTheRestComeBackAfterARestart() throws Exception {
        placeSorter("Sorg");
        link(Items.STONE, CHEST_A);
        rest(CHEST_B);
        // Stopping saves the world into dir; starting again from the same dir and rejoining under
        // the same name reloads it.
        server.stop();

        server = TestGame.start(dir);
        player = server.join("Sorg", true);
        level = server.overworld();
        // Opening the menu pushes the links to the client, so SorterClient.current() reflects the
        // reloaded route and rest chest.
        SorterMenu menu = open();
        assertTrue(menu.hasFallback());
        assertEquals(Items.STONE, menu.getSlot(SorterBlockEntity.BUFFER_SIZE).getItem().getItem());
        assertEquals(List.of(new SorterNet.Entry(BuiltInRegistries.ITEM.getKey(Items.STONE), CHEST_A)),
                SorterClient.current().entries());
        assertEquals(Optional.of(CHEST_B), SorterClient.current().fallback());
    }

    @Test
    void linksReachTheClientAndOnlyTheOpenSorterTakesARemove() throws Exception {
        placeSorter("Sorf");
        link(Items.STONE, CHEST_A);
        rest(CHEST_B);
        SorterNet.Remove stone = new SorterNet.Remove(SORTER, Optional.of(BuiltInRegistries.ITEM.getKey(Items.STONE)));
        Minecraft.forPlayer(player);
        // Sent while no sorter menu is open, this removal changes nothing, and the client still
        // lists the stone link it got from the earlier menu.
        ClientPlayNetworking.send(stone);
        assertEquals(1, SorterClient.current().entries().size());

        open();
        // The newest message is the links payload that opening the menu pushed.
        assertEquals("[payload] elvelio:sorter_links", player.received().getLast());
        SorterNet.Links links = SorterClient.current();
        assertEquals(SORTER, links.sorter());
        assertEquals(List.of(new SorterNet.Entry(BuiltInRegistries.ITEM.getKey(Items.STONE), CHEST_A)), links.entries());
        assertEquals(Optional.of(CHEST_B), links.fallback());
        // With the menu open, a removal naming stone drops its route and one with no item drops
        // the rest chest, and the client sees both changes.
        ClientPlayNetworking.send(stone);
        ClientPlayNetworking.send(new SorterNet.Remove(SORTER, Optional.empty()));
        assertEquals(List.of(), SorterClient.current().entries());
        assertEquals(Optional.empty(), SorterClient.current().fallback());
    }
}
