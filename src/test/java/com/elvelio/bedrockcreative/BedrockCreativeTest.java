package com.elvelio.bedrockcreative;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvelio.TestGame;
import com.elvelio.client.screen.bedrock.BedrockCreativeClient;
import com.elvelio.client.screen.bedrock.BedrockCreativeScreen;
import com.elvelio.registry.ModBlocks;
import com.elvelio.registry.ModMenus;
import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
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
import net.minecraft.world.item.crafting.display.RecipeDisplayId;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BedrockCreativeTest {

    @TempDir
    Path dir;
    MinecraftServer server;
    ServerPlayer bea;
    Minecraft client;

    @BeforeEach
    void start() throws Exception {
        server = TestGame.start(dir);
        bea = server.join("BeaBedrock", true);
        client = Minecraft.forPlayer(bea);
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /** The inventory key (E) pressed in the world; the client's tick opens the inventory screen. */
    private void pressInventoryKey() {
        InputConstants.setKeyDown(8, true);
        InputConstants.setKeyDown(8, false);
        client.tick();
    }

    /** Opens the screen in the list layout (layout and tab are remembered across openings). */
    private void openInList() {
        pressInventoryKey();
        click(left() + 240, top() + 10, 1);
    }

    private int left() {
        return (427 - 326) / 2;
    }

    private int top() {
        return (240 - 166) / 2 - 27;
    }

    private void click(double x, double y, int button) {
        client.mouseClicked(new MouseButtonEvent(x, y, button));
    }

    @Test
    void inventoryKeyOpensTheBedrockScreenAndSearchFiltersTheCatalogue() {
        bea.setGameMode(GameType.CREATIVE);
        openInList();
        assertSame(ModMenus.BEDROCK_CREATIVE, bea.containerMenu.getType());
        assertInstanceOf(BedrockCreativeScreen.class, client.screen());
        click(left() + 125, top() + 10, 1);
        assertTrue(client.drawScreen().contains("Rechercher…"), () -> client.drawScreen().toString());

        // The search field, then "brick": only minecraft:bricks stays in the list.
        click(left() + 20, top() + 50, 1);
        for (char c : "brick".toCharArray()) client.charTyped(new CharacterEvent(c));
        client.mouseMoved(left() + 15, top() + 69);
        assertTrue(client.drawScreen().contains("item.minecraft.bricks"), () -> client.drawScreen().toString());
        client.mouseMoved(left() + 33, top() + 69);
        assertFalse(client.drawScreen().stream().anyMatch(s -> s.startsWith("item.")), () -> client.drawScreen().toString());

        // The Construction tab starts with its folded "Pierre" group; a click unfolds it.
        click(left() + 5, top() + 10, 1);
        client.mouseMoved(left() + 15, top() + 53);
        assertTrue(client.drawScreen().containsAll(List.of("Construction", "Pierre")), () -> client.drawScreen().toString());
        click(left() + 15, top() + 53, 1);
        client.mouseMoved(left() + 33, top() + 53);
        assertTrue(client.drawScreen().contains("block.minecraft.stone"), () -> client.drawScreen().toString());
    }

    @Test
    void creativePicksFillTheCursorOrInventoryAndSurvivalPicksAreRefused() {
        bea.setGameMode(GameType.CREATIVE);
        openInList();
        click(left() + 5, top() + 10, 1);
        click(left() + 15, top() + 53, 1);
        // Left click: a full stack on the cursor; a click with a full cursor empties it.
        click(left() + 33, top() + 53, 1);
        assertEquals(64, bea.containerMenu.getCarried().getCount());
        assertTrue(bea.containerMenu.getCarried().is(Items.STONE));
        click(left() + 33, top() + 53, 1);
        assertTrue(bea.containerMenu.getCarried().isEmpty());
        // Right click (past the shulker boxes' right-click handler): one item.
        click(left() + 33, top() + 53, 3);
        assertEquals(1, bea.containerMenu.getCarried().getCount());
        click(left() + 33, top() + 53, 1);
        // Shift sends the stack to the inventory.
        client.mouseClicked(new MouseButtonEvent(left() + 51, top() + 53, 1, 1));
        assertEquals(64, bea.getInventory().getItem(0).getCount());
        assertTrue(bea.getInventory().getItem(0).is(Items.BRICKS));
        // A count past the stack size is clamped.
        ClientPlayNetworking.send(new BedrockCreativeNet.Pick(new ItemStack(Items.PAPER, 99), false));
        assertEquals(64, bea.containerMenu.getCarried().getCount());

        // Without infinite materials the pick does nothing.
        bea.containerMenu.setCarried(ItemStack.EMPTY);
        bea.setGameMode(GameType.SURVIVAL);
        ClientPlayNetworking.send(new BedrockCreativeNet.Pick(new ItemStack(Items.DIAMOND, 64), false));
        ClientPlayNetworking.send(new BedrockCreativeNet.Pick(new ItemStack(Items.DIAMOND, 64), true));
        assertTrue(bea.containerMenu.getCarried().isEmpty());
        assertTrue(bea.getInventory().getItem(1).isEmpty());
    }

    @Test
    void layoutButtonsSwitchBetweenWideListAndInventoryOnly() {
        bea.setGameMode(GameType.CREATIVE);
        openInList();
        BedrockCreativeMenu menu = (BedrockCreativeMenu) bea.containerMenu;
        BedrockCreativeMenu shown = ((BedrockCreativeScreen) client.screen()).getMenu();
        String listTitle = client.drawScreen().getFirst();
        click(left() + 215, top() + 10, 1);   // wide: the inventory panel goes, the wide hotbar shows
        assertFalse(shown.showInventory);
        assertTrue(shown.slots.get(BedrockCreativeMenu.WIDE_HOTBAR_START).isActive());
        click(left() + 265, top() + 10, 1);   // inventory only: no tabs, no list
        assertTrue(shown.showInventory);
        assertFalse(client.drawScreen().contains(listTitle));
        click(left() - 75 + 240, top() + 10, 1);   // list again (this layout moves the panel left)
        assertTrue(client.drawScreen().contains(listTitle));
        click(left() + 215, top() + 10, 1);
        client.setScreen(null);

        // In survival there is no wide layout: the remembered one falls back to the list, and
        // the grid is 2x2 away from a table.
        // The menu closes once the game mode no longer matches the one it opened in.
        bea.setGameMode(GameType.SURVIVAL);
        server.tick();
        assertSame(bea.inventoryMenu, bea.containerMenu);
        pressInventoryKey();
        BedrockCreativeMenu survival = ((BedrockCreativeScreen) client.screen()).getMenu();
        assertNotSame(menu, bea.containerMenu);
        assertTrue(survival.showInventory);
        assertEquals(2, survival.usableGridWidth());
        click(left() + 215, top() + 10, 1);
        assertTrue(survival.showInventory);
    }

    @Test
    void theClientSettingFalseKeepsTheVanillaInventory() throws Exception {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("elvelio-client.properties");
        String before = Files.readString(file);
        try {
            Files.writeString(file, "bedrock_creative=false\n");
            BedrockCreativeClient.loadConfig();
            pressInventoryKey();
            assertSame(bea.inventoryMenu, bea.containerMenu);
            assertInstanceOf(InventoryScreen.class, client.screen());
            client.keyPressed(new KeyEvent(8));
            assertNull(client.screen());
        } finally {
            Files.writeString(file, before);
            BedrockCreativeClient.loadConfig();
        }
        pressInventoryKey();
        assertInstanceOf(BedrockCreativeMenu.class, bea.containerMenu);
    }

    private void useOn(BlockPos pos, InteractionHand hand) {
        bea.gameMode.useItemOn(bea, bea.level(), bea.getItemInHand(hand), hand,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        client.tick();
    }

    @Test
    void aCraftingTableOpensTheCraftingVariantForAModdedClient() {
        BlockPos table = new BlockPos(3, 64, 3);
        bea.level().setBlock(table, Blocks.CRAFTING_TABLE.defaultBlockState(), 3);
        bea.snapTo(3.5, 65, 1.5, 0, 0);
        useOn(table, InteractionHand.MAIN_HAND);
        assertSame(ModMenus.BEDROCK_CRAFTING, bea.containerMenu.getType());
        BedrockCreativeMenu menu = (BedrockCreativeMenu) bea.containerMenu;
        assertTrue(menu.table);
        assertEquals(3, menu.usableGridWidth());
        assertInstanceOf(BedrockCreativeScreen.class, client.screen());
        assertTrue(client.drawScreen().containsAll(List.of("Fabrication", "container.inventory")), () -> client.drawScreen().toString());
        assertTrue(menu.stillValid(bea));
        bea.level().removeBlock(table, false);
        assertFalse(menu.stillValid(bea));
        bea.level().setBlock(table, Blocks.CRAFTING_TABLE.defaultBlockState(), 3);
        bea.closeContainer();

        // Not from the off hand, not when sneaking with an item, not for a client without the mod.
        useOn(table, InteractionHand.OFF_HAND);
        assertSame(bea.inventoryMenu, bea.containerMenu);
        bea.getInventory().setItem(0, new ItemStack(Items.STONE));
        bea.setShiftKeyDown(true);
        useOn(table, InteractionHand.MAIN_HAND);
        assertSame(bea.inventoryMenu, bea.containerMenu);
        bea.setShiftKeyDown(false);
        bea.setModClient(false);
        useOn(table, InteractionHand.MAIN_HAND);
        assertSame(bea.inventoryMenu, bea.containerMenu);
        bea.setModClient(true);
    }

    /** How many times the last drawn frame drew that sprite of the Bedrock screen. */
    private long sprites(String name) {
        return client.lastFrame().drawn().stream().filter(d -> d.what().equals("elvelio:bedrock/" + name)).count();
    }

    private int count(Item item) {
        int n = 0;
        for (ItemStack stack : bea.getInventory()) if (stack.is(item)) n += stack.getCount();
        return n;
    }

    @Test
    void theSurvivalPickerListsTheBookWithCountsAndPicksFillOrCraft() {
        // The book RecipeUnlock sent at join: 16 quartz and 2 pearls make two elevator crafts
        // (4 elevators); one iron ingot is part of a magnet; the rest is hopeless, so not listed.
        bea.getInventory().setItem(0, new ItemStack(Items.QUARTZ_BLOCK, 16));
        bea.getInventory().setItem(1, new ItemStack(Items.ENDER_PEARL, 2));
        bea.getInventory().setItem(2, new ItemStack(Items.IRON_INGOT));
        BlockPos table = new BlockPos(3, 64, 3);
        bea.level().setBlock(table, Blocks.CRAFTING_TABLE.defaultBlockState(), 3);
        bea.snapTo(3.5, 65, 1.5, 0, 0);
        useOn(table, InteractionHand.MAIN_HAND);
        BedrockCreativeMenu menu = (BedrockCreativeMenu) bea.containerMenu;
        click(left() + 2 * 25 + 5, top() + 10, 1);   // the "items" tab, where the mod's recipes land
        client.mouseMoved(left() + 19, top() + 57);
        List<String> drawn = client.drawScreen();
        assertTrue(drawn.containsAll(List.of("4", "Élévateur")), drawn::toString);
        assertEquals(1, sprites("slot_list"));
        assertEquals(1, sprites("slot_list_red"));

        // A click places two crafts in the grid; a right click crafts once (two elevators).
        click(left() + 19, top() + 57, 1);
        assertEquals(2, menu.getSlot(1).getItem().getCount());
        assertTrue(menu.getSlot(5).getItem().is(Items.ENDER_PEARL));
        assertEquals(2, menu.getSlot(0).getItem().getCount());
        click(left() + 19, top() + 57, 3);
        assertEquals(2, count(ModBlocks.ELEVATOR.asItem()));
        assertEquals(8, count(Items.QUARTZ_BLOCK));
    }

    @Test
    void craftRequestsForUnknownRecipesOrWithoutTheMenuDoNothing() {
        bea.getInventory().add(new ItemStack(Items.IRON_INGOT, 6));
        bea.getInventory().add(new ItemStack(Items.REDSTONE, 2));
        // No Bedrock menu open: ignored (the first display id is a real recipe, elvelio's own).
        ClientPlayNetworking.send(new BedrockCreativeNet.Craft(new RecipeDisplayId(0), false));
        pressInventoryKey();
        ClientPlayNetworking.send(new BedrockCreativeNet.Craft(new RecipeDisplayId(9999), true));
        assertEquals(6, bea.getInventory().getItem(0).getCount());
        assertEquals(2, bea.getInventory().getItem(1).getCount());
    }

    /** CraftingMenuInvoker: in a table's Bedrock grid the result follows the ingredients, and taking it uses one of each. */
    @Test
    void theTablesGridShowsTheResultAndTakingItUsesTheIngredients() {
        BlockPos table = new BlockPos(3, 64, 3);
        bea.level().setBlock(table, Blocks.CRAFTING_TABLE.defaultBlockState(), 3);
        bea.snapTo(3.5, 65, 1.5, 0, 0);
        bea.getInventory().setItem(0, new ItemStack(Items.IRON_INGOT, 10));
        bea.getInventory().setItem(1, new ItemStack(Items.REDSTONE, 4));
        useOn(table, InteractionHand.MAIN_HAND);
        BedrockCreativeMenu menu = (BedrockCreativeMenu) bea.containerMenu;
        menu.clicked(37, 0, ContainerInput.PICKUP, bea); // the iron, two in each iron cell of the magnet
        for (int cell : new int[] {0, 2, 3, 5, 7}) {
            menu.clicked(1 + cell, 1, ContainerInput.PICKUP, bea);
            menu.clicked(1 + cell, 1, ContainerInput.PICKUP, bea);
        }
        assertTrue(menu.getSlot(0).getItem().isEmpty(), "no redstone yet: no result");
        menu.clicked(38, 0, ContainerInput.PICKUP, bea);
        for (int cell : new int[] {6, 8}) {
            menu.clicked(1 + cell, 1, ContainerInput.PICKUP, bea);
            menu.clicked(1 + cell, 1, ContainerInput.PICKUP, bea);
        }
        assertEquals("elvelio:aimant", menu.getSlot(0).getItem().getItem().toString());

        menu.clicked(0, 0, ContainerInput.PICKUP, bea);
        assertEquals("elvelio:aimant", menu.getCarried().getItem().toString());
        for (int cell : new int[] {0, 2, 3, 5, 6, 7, 8}) assertEquals(1, menu.getSlot(1 + cell).getItem().getCount());
        assertEquals("elvelio:aimant", menu.getSlot(0).getItem().getItem().toString(), "one more can be made");
    }
}
