/*
 * Tests for shulker box handling. A box item in a menu slot opens into a ShulkerMenu that edits
 * the item's contents in place; the menu limits what may be opened or inserted; keys sort, fill
 * and empty; a collect filter works; closed boxes take items through ShulkerSink; and mixins
 * change placed boxes, tooltips, hoppers and the menu a box returns to. Each test runs with a
 * fresh server, the player sam and a client view of sam. Boxes are read back as string lists, so
 * item changes are checked on the very stacks the test holds.
 */
package com.elvelio.shulker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvelio.TestGame;
import com.elvelio.bedrockcreative.BedrockCreativeMenu;
import com.elvelio.client.mixin.ContainerScreenPosAccessor;
import com.elvelio.registry.ModMenus;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.ShulkerBoxScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.CompoundContainer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.ShulkerBoxMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShulkerTest {

    @TempDir
    Path dir;
    MinecraftServer server;
    ServerPlayer sam;
    Minecraft client;

    @BeforeEach
    void start() throws Exception {
        server = TestGame.start(dir);
        sam = server.join("ShulkerSam", true);
        client = Minecraft.forPlayer(sam);
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /**
     * A shulker box item whose container component holds the given stacks in order; with no
     * arguments it is a box with empty contents.
     */
    static ItemStack box(ItemStack... contents) {
        ItemStack box = new ItemStack(Items.SHULKER_BOX);
        box.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(List.of(contents)));
        return box;
    }

    static List<String> contents(ItemStack box) {
        List<String> out = new ArrayList<>();
        // Empty slots that lie between stacks read as "-". A stack with no container component
        // reads as an empty list.
        box.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).itemCopies().forEach(s -> out.add(s.isEmpty() ? "-" : s.toString()));
        return out;
    }

    /** The client asks to open the box in that slot of the open menu (what a right click on it sends). */
    void open(int slot) {
        // The open request carries the current menu id, so a request made for a menu that has
        // since changed does not match the open menu.
        ClientPlayNetworking.send(new ShulkerLogic.Open(sam.containerMenu.containerId, slot));
    }

    void click(int slot) {
        // A left-click pickup: it picks up a slot's stack, or puts down what the cursor holds.
        sam.containerMenu.clicked(slot, 0, ContainerInput.PICKUP, sam);
    }

    @Test
    void openFromTheInventoryEditsTheBoxInPlaceAndEscapeLeavesIt() {
        ItemStack box = box(new ItemStack(Items.STONE, 10));
        sam.getInventory().setItem(0, box);
        sam.getInventory().setItem(1, new ItemStack(Items.DIAMOND, 5));
        open(36); // hotbar 0 in the inventory menu

        // In a ShulkerMenu, slots 0–26 are the box; 27–53 are the main inventory and 54–62 the
        // hotbar, so 55 is hotbar 1.
        ShulkerMenu menu = assertInstanceOf(ShulkerMenu.class, sam.containerMenu);
        assertTrue(sam.received().contains("[payload] elvelio:shulker_opened"));
        assertInstanceOf(ContainerScreen.class, client.screen());
        click(55); // the diamonds (hotbar 1)
        click(3);
        // The changes show up on the box stack held in the inventory, with no separate copy being
        // written back.
        assertEquals(List.of("10 minecraft:stone", "-", "-", "5 minecraft:diamond"), contents(box));
        click(0);
        // 56 is hotbar 2, so the ten stone end up in inventory slot 2.
        click(56);
        assertEquals(List.of("-", "-", "-", "5 minecraft:diamond"), contents(box));
        assertEquals(10, sam.getInventory().getItem(2).getCount());

        client.keyPressed(new KeyEvent(41)); // opened from the inventory: back to the inventory screen
        assertInstanceOf(BedrockCreativeMenu.class, sam.containerMenu);
        // Leaving the view releases the box, so it no longer counts as open.
        assertFalse(ShulkerLogic.isOpen(box));
        assertNotSame(menu, sam.containerMenu);
    }

    @Test
    void whatMayBeOpenedAndWhatMayGoIntoTheBox() {
        ItemStack inner = box(new ItemStack(Items.DIAMOND));
        ItemStack box = box(inner);
        ItemStack second = box(new ItemStack(Items.STONE));
        ItemStack empty = new ItemStack(Items.SHULKER_BOX);
        sam.getInventory().setItem(0, box);
        sam.getInventory().setItem(1, second);
        sam.getInventory().setItem(2, empty);
        sam.getInventory().setItem(3, new ItemStack(Items.STONE, 3));

        // Id 7 does not match the open inventory menu, so the request is ignored.
        ClientPlayNetworking.send(new ShulkerLogic.Open(7, 36)); // stale container id
        assertSame(sam.inventoryMenu, sam.containerMenu);
        ClientPlayNetworking.send(new ShulkerLogic.Open(0, 0)); // the crafting result
        assertSame(sam.inventoryMenu, sam.containerMenu);
        open(36);
        ShulkerMenu menu = assertInstanceOf(ShulkerMenu.class, sam.containerMenu);
        // Neither a box inside the open box nor the open box itself opens, so the same menu stays.
        open(0); // a box inside the open box
        open(54); // the open box itself
        assertSame(menu, sam.containerMenu);

        click(54); // the open box cannot be picked up
        assertSame(box, sam.getInventory().getItem(0));
        // Slot 55 holds the second box, which contains stone, so box slot 5 refuses it and it
        // stays on the cursor until put back.
        click(55); // a box with contents does not go in
        click(5);
        assertTrue(sam.containerMenu.getSlot(5).getItem().isEmpty());
        click(55);
        click(56); // an empty box does
        click(5);
        assertTrue(ShulkerLogic.isShulkerBox(sam.containerMenu.getSlot(5).getItem()));
        // SWAP's button is the hotbar index: 1 is the box holding stone, 0 is the open box; both
        // are refused.
        sam.containerMenu.clicked(6, 1, ContainerInput.SWAP, sam); // nor from the hotbar, nor the open box
        sam.containerMenu.clicked(6, 0, ContainerInput.SWAP, sam);
        assertTrue(sam.containerMenu.getSlot(6).getItem().isEmpty());

        open(55); // another box of the inventory, from the box view: the first one is released
        ShulkerMenu other = assertInstanceOf(ShulkerMenu.class, sam.containerMenu);
        assertNotSame(menu, other);
        assertFalse(ShulkerLogic.isOpen(box));
        assertTrue(ShulkerLogic.isOpen(sam.getInventory().getItem(1)));
        // The inner box is at slot 0 and the empty box just put in at slot 5.
        assertEquals("[1 minecraft:shulker_box, -, -, -, -, 1 minecraft:shulker_box]", contents(box).toString());
    }

    @Test
    void sortFillAndEmptyKeys() {
        ItemStack box = box(new ItemStack(Items.DIAMOND, 3), new ItemStack(Items.STONE, 40), ItemStack.EMPTY,
                new ItemStack(Items.STONE, 40));
        sam.getInventory().setItem(0, box);
        sam.getInventory().setItem(1, new ItemStack(Items.STONE, 30));
        sam.getInventory().setItem(2, new ItemStack(Items.IRON_INGOT, 8));
        open(36);

        // Sort merges the two partial stone stacks into 64 + 16 and packs all stacks to the front,
        // removing the gap.
        client.keyPressed(new KeyEvent(21)); // sort
        assertEquals(List.of("64 minecraft:stone", "16 minecraft:stone", "3 minecraft:diamond"), contents(box));
        // Fill takes only items the box already holds: all 30 stone (16 + 30 = 46), while the iron
        // stays.
        client.keyPressed(new KeyEvent(25, 0, 1)); // shift: fill with what the box already holds
        assertEquals(List.of("64 minecraft:stone", "46 minecraft:stone", "3 minecraft:diamond"), contents(box));
        assertTrue(sam.getInventory().getItem(1).isEmpty());
        assertEquals(8, sam.getInventory().getItem(2).getCount());
        client.keyPressed(new KeyEvent(25)); // empty at the feet
        // Emptying throws the three stacks at the player's feet as three item entities.
        assertEquals(List.of(), contents(box));
        List<ItemEntity> dropped = sam.level().getEntitiesOfClass(ItemEntity.class, new AABB(-9, -9, -9, 9, 9, 9));
        assertEquals(3, dropped.size());

        // An 18-slot half and a 9-slot half make the 27 slots of a three-row chest menu.
        SimpleContainer half = new SimpleContainer(18); // a double chest: sort and empty too, never fill
        half.setItem(0, new ItemStack(Items.DIAMOND, 2));
        half.setItem(5, new ItemStack(Items.STONE, 20));
        CompoundContainer chest = new CompoundContainer(half, new SimpleContainer(9));
        sam.openMenu(new SimpleMenuProvider((id, inv, p) -> new ChestMenu(MenuType.GENERIC_9x3, id, inv, chest, 3), Component.empty()));
        client.keyPressed(new KeyEvent(21));
        assertEquals("20 minecraft:stone", chest.getItem(0).toString());
        sam.getInventory().setItem(3, new ItemStack(Items.STONE, 7));
        // Fill does nothing for a chest, so the seven stone stay in the inventory.
        client.keyPressed(new KeyEvent(25, 0, 1));
        assertEquals(7, sam.getInventory().getItem(3).getCount());
        client.keyPressed(new KeyEvent(25));
        assertTrue(chest.isEmpty());
        // The chest's two stacks are added to the three dropped earlier: five entities.
        assertEquals(5, sam.level().getEntitiesOfClass(ItemEntity.class, new AABB(-9, -9, -9, 9, 9, 9)).size());
    }

    @Test
    void collectFilterTakesMatchingItemsIntoClosedBoxes() {
        ItemStack box = box(new ItemStack(Items.STONE, 1), new ItemStack(Items.DIAMOND, 1));
        sam.getInventory().setItem(0, box);
        open(36);
        // Toggling arms a box slot's item for collection; diamond is toggled twice, so only stone
        // remains armed.
        ClientPlayNetworking.send(new ShulkerFilter.Toggle(0));
        ClientPlayNetworking.send(new ShulkerFilter.Toggle(1));
        ClientPlayNetworking.send(new ShulkerFilter.Toggle(1)); // toggled off again
        assertEquals(List.of("minecraft:stone"), ShulkerFilter.collected(box));
        sam.getInventory().setItem(5, new ItemStack(Items.STONE, 20));
        for (int i = 0; i < 10; i++) server.tick();
        assertEquals(20, sam.getInventory().getItem(5).getCount(), "nothing collected while the box is open");

        sam.closeContainer();
        sam.getInventory().setItem(6, new ItemStack(Items.DIAMOND, 4));
        // Stone the player walks over and picks up is collected too.
        sam.level().addFreshEntity(new ItemEntity(sam.level(), sam.getX(), sam.getY(), sam.getZ(), new ItemStack(Items.STONE, 7)));
        for (int i = 0; i < 10; i++) server.tick();
        assertTrue(sam.getInventory().getItem(5).isEmpty());
        // Diamonds were not armed, so they stay in the inventory.
        assertEquals(4, sam.getInventory().getItem(6).getCount());
        assertEquals(List.of("28 minecraft:stone", "1 minecraft:diamond"), contents(box));

        // an armed id no longer in the box is dropped from the filter
        open(36);
        // Taking the stone out of box slot 0 means the armed stone is no longer in the box; one
        // tick later it is gone from the filter.
        click(0);
        server.tick();
        assertEquals(List.of(), ShulkerFilter.collected(box));
    }

    @Test
    void closedBoxesTakeWhatFitsButNoBoxAndNothingWhileOpen() {
        SimpleContainer chest = new SimpleContainer(3);
        ItemStack full = fullBox();
        ItemStack roomy = box(new ItemStack(Items.DIAMOND, 60));
        chest.setItem(0, full);
        chest.setItem(1, roomy);
        assertTrue(ShulkerSink.hasRoom(chest));
        // Ten diamonds: 4 fill the 60 stack to 64 and 6 start a new stack, so nothing is left
        // over.
        ItemStack left = ShulkerSink.insert(chest, new ItemStack(Items.DIAMOND, 10));
        assertEquals(0, left.getCount());
        assertEquals(List.of("64 minecraft:diamond", "6 minecraft:diamond"), contents(roomy));
        assertFalse(ShulkerSink.insert(chest, box()).isEmpty(), "a box never goes into a box");

        SimpleContainer shelf = new SimpleContainer(1);
        // The same stack object is on the shelf and in hotbar 0, so opening it from the inventory
        // makes the shelf's box count as open.
        shelf.setItem(0, roomy);
        sam.getInventory().setItem(0, roomy);
        open(36);
        assertFalse(ShulkerSink.insert(shelf, new ItemStack(Items.DIAMOND, 5)).isEmpty(), "an open box takes nothing");
    }

    /** The player uses what it holds on that face of the block at pos. */
    void useOn(BlockPos pos, Direction face) {
        sam.gameMode.useItemOn(sam, sam.level(), sam.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false));
    }

    /** A chest at pos holding these stacks from its first slot on. */
    Container chest(BlockPos pos, ItemStack... stacks) {
        sam.level().setBlock(pos, Blocks.CHEST.defaultBlockState(), 3);
        Container chest = (Container) sam.level().getBlockEntity(pos);
        for (int i = 0; i < stacks.length; i++) chest.setItem(i, stacks[i]);
        return chest;
    }

    /** Sam, sneaking (a chest would open), uses a hopper on that face of the block at pos; the hopper gets these stacks. */
    HopperBlockEntity hopper(BlockPos pos, Direction face, ItemStack... stacks) {
        // Sneaking makes the hopper item place against the chest, which a plain use would open
        // instead. The hopper ends up on the clicked face, at pos.relative(face).
        sam.getInventory().setSelectedItem(new ItemStack(Items.HOPPER));
        sam.setShiftKeyDown(true);
        useOn(pos, face);
        sam.setShiftKeyDown(false);
        HopperBlockEntity hopper = (HopperBlockEntity) sam.level().getBlockEntity(pos.relative(face));
        for (int i = 0; i < stacks.length; i++) hopper.setItem(i, stacks[i]);
        return hopper;
    }

    /** The mouse moves over that slot of the open screen (button 0), or clicks there (1 left, 3 right). */
    void mouseOn(int slot, int button) {
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) client.screen();
        Slot at = screen.getMenu().getSlot(slot);
        // Slots are 16 pixels square, so adding 8 to the slot's offset inside the screen hits its
        // centre.
        double x = ((ContainerScreenPosAccessor) screen).elvelio$leftPos() + at.x + 8;
        double y = ((ContainerScreenPosAccessor) screen).elvelio$topPos() + at.y + 8;
        if (button == 0) client.mouseMoved(x, y);
        else client.mouseClicked(new MouseButtonEvent(x, y, button));
    }

    static ItemStack fullBox() {
        List<ItemStack> stacks = new ArrayList<>();
        // 27 stacks of 64 stone fill every slot of a box, leaving no room at all.
        for (int i = 0; i < 27; i++) stacks.add(new ItemStack(Items.STONE, 64));
        ItemStack full = box();
        full.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(stacks));
        return full;
    }

    /** ShulkerNestingMixin: a box placed from its item and opened by a click takes an empty box, not a full one. */
    @Test
    void aPlacedBoxTakesAnEmptyBoxInItsMenuButNotAFullOne() {
        BlockPos pos = new BlockPos(0, 64, 2);
        sam.level().setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        sam.snapTo(0.5, 64, 0.5, 0, 0);
        // Slot 0 is placed onto the stone as a block; slot 1 is an empty box and slot 2 a box
        // holding stone.
        sam.getInventory().setItem(0, new ItemStack(Items.SHULKER_BOX));
        sam.getInventory().setItem(1, new ItemStack(Items.SHULKER_BOX));
        sam.getInventory().setItem(2, box(new ItemStack(Items.STONE, 3)));
        useOn(pos.below(), Direction.UP);
        assertTrue(sam.getInventory().getItem(0).isEmpty());
        useOn(pos, Direction.NORTH);
        assertInstanceOf(ShulkerBoxMenu.class, sam.containerMenu);
        assertInstanceOf(ShulkerBoxScreen.class, client.screen());

        // Hotbar 1 (slot 55), the empty box, goes into the placed box's slot 0.
        click(55);
        click(0);
        assertTrue(ShulkerLogic.isShulkerBox(sam.containerMenu.getSlot(0).getItem()));
        click(56); // a box with something inside stays on the cursor
        click(1);
        assertTrue(sam.containerMenu.getSlot(1).getItem().isEmpty());
        // The box holding stone is refused and is still on the cursor.
        assertEquals(List.of("3 minecraft:stone"), contents(sam.containerMenu.getCarried()));
    }

    /** ShulkerTooltipMixin: a box hovered in a screen shows its first five stacks and counts the rest. */
    @Test
    void aHoveredBoxShowsItsFirstStacksAndCountsTheRest() {
        ItemStack many = box(new ItemStack(Items.STONE), new ItemStack(Items.DIAMOND), new ItemStack(Items.IRON_INGOT),
                new ItemStack(Items.ENDER_PEARL), new ItemStack(Items.REDSTONE), new ItemStack(Items.HOPPER), new ItemStack(Items.CHEST));
        BlockPos pos = new BlockPos(0, 64, 2);
        // The chest holds a box of seven stacks in slot 0, a box of two stacks in slot 1, and
        // loose stone in slot 2.
        chest(pos, many, box(new ItemStack(Items.STONE), new ItemStack(Items.DIAMOND)), new ItemStack(Items.STONE, 5));
        sam.snapTo(0.5, 64, 0.5, 0, 0);
        useOn(pos, Direction.NORTH);
        mouseOn(0, 0);
        // Seven stacks, five shown, so the rest is counted as "+2".
        assertTrue(client.drawScreen().contains("+2"), () -> client.drawScreen().toString());
        ShulkerTooltip image = assertInstanceOf(ShulkerTooltip.class, many.getTooltipImage().orElseThrow());
        assertEquals(List.of("1 minecraft:stone", "1 minecraft:diamond", "1 minecraft:iron_ingot", "1 minecraft:ender_pearl",
                "1 minecraft:redstone"), image.shown().stream().map(ItemStack::toString).toList());
        mouseOn(1, 0); // two stacks: nothing counted
        assertFalse(client.drawScreen().stream().anyMatch(line -> line.startsWith("+")), () -> client.drawScreen().toString());
        mouseOn(2, 0);
        assertTrue(sam.containerMenu.getSlot(2).getItem().getTooltipImage().isEmpty(), "stone has no picture");
    }

    /** HopperShulkerMixin: a hopper feeding a chest with no free slot stores into its closed boxes that have room. */
    @Test
    void aHopperStoresIntoTheClosedBoxesOfAFullChest() {
        ItemStack full = fullBox();
        ItemStack roomy = box(new ItemStack(Items.DIAMOND, 60));
        ItemStack[] stacks = new ItemStack[27];
        // Every chest slot is taken: the full box, the box of 60 diamonds, then 25 stacks of
        // stone, so the chest has no free slot.
        for (int i = 0; i < 27; i++) stacks[i] = i == 0 ? full : i == 1 ? roomy : new ItemStack(Items.STONE, 64);
        BlockPos pos = new BlockPos(0, 64, 0);
        chest(pos, stacks);
        HopperBlockEntity hopper = hopper(pos, Direction.UP, new ItemStack(Items.DIAMOND, 10), new ItemStack(Items.IRON_INGOT, 3));
        for (int i = 0; i < 3; i++) server.tick();
        assertTrue(hopper.isEmpty());
        // Both of the hopper's stacks end up in the only box with room: 4 + 6 diamonds and the 3
        // iron.
        assertEquals(List.of("64 minecraft:diamond", "6 minecraft:diamond", "3 minecraft:iron_ingot"), contents(roomy));
        assertEquals(27, contents(full).size(), "the full box takes nothing");
        assertEquals("64 minecraft:stone", contents(full).get(26));
    }

    /** HopperShulkerMixin: a hopper holding only boxes pulls from the chest above into them, loose items and box contents alike. */
    @Test
    void aHopperOfBoxesStillPullsFromAbove() {
        BlockPos pos = new BlockPos(0, 64, 0);
        ItemStack stored = box(new ItemStack(Items.DIAMOND, 2));
        Container above = chest(pos.above(), stored, new ItemStack(Items.STONE, 3));
        ItemStack pipeBox = box();
        // Five boxes fill the five hopper slots below the chest; pipeBox is first and receives
        // what is pulled.
        hopper(pos.above(), Direction.DOWN, pipeBox, box(), box(), box(), box());
        // Beside it, a hopper of four boxes and a full stack is full: it pulls nothing.
        Container other = chest(new BlockPos(3, 65, 0), new ItemStack(Items.STONE, 5));
        // Four boxes and a full stack leave this hopper no room, so its chest keeps its 5 stone.
        hopper(new BlockPos(3, 65, 0), Direction.DOWN, box(), box(), box(), box(), new ItemStack(Items.STONE, 64));
        for (int i = 0; i < 4; i++) server.tick();
        // The loose stone and the diamonds taken out of the stored box both land in pipeBox.
        assertEquals(List.of("3 minecraft:stone", "2 minecraft:diamond"), contents(pipeBox));
        assertTrue(above.getItem(1).isEmpty());
        assertEquals(List.of(), contents(stored));
        assertEquals(5, other.getItem(0).getCount());
    }

    /** HopperShulkerMixin: a hopper of boxes whose boxes cannot leave empties their contents into the container it faces. */
    @Test
    void aBlockedHopperOfBoxesPushesTheirContents() {
        BlockPos pos = new BlockPos(0, 64, 0);
        ItemStack[] ones = new ItemStack[27];
        for (int i = 0; i < 27; i++) ones[i] = new ItemStack(Items.STONE, 1);
        // Each of the 27 chest slots holds one stone, so there is no free slot but each stack has
        // room.
        Container below = chest(pos, ones);
        ItemStack pipeBox = box(new ItemStack(Items.STONE, 10), new ItemStack(Items.DIAMOND, 4));
        hopper(pos, Direction.UP, pipeBox, box(), box(), box(), box());
        for (int i = 0; i < 3; i++) server.tick();
        // The ten stone from pipeBox join slot 0: 1 + 10 = 11.
        assertEquals(11, below.getItem(0).getCount());
        // No room for diamonds below: they stay in the box.
        assertEquals(List.of("-", "4 minecraft:diamond"), contents(pipeBox));
    }

    /** ServerPlayerMenuOriginMixin: a box opened by a right click in a chest, or in the ender chest, goes back to that menu. */
    @Test
    void aBoxOpenedFromAChestOrTheEnderChestGoesBackToIt() {
        BlockPos pos = new BlockPos(0, 64, 2);
        BlockPos ender = new BlockPos(2, 64, 2);
        Container chest = chest(pos, new ItemStack(Items.STONE, 4), box(new ItemStack(Items.STONE, 3)));
        sam.level().setBlock(ender, Blocks.ENDER_CHEST.defaultBlockState(), 3);
        sam.getEnderChestInventory().setItem(0, box(new ItemStack(Items.DIAMOND)));
        sam.snapTo(1.5, 64, 0.5, 0, 0);
        useOn(pos, Direction.NORTH);
        // A right click (button 3) on chest slot 1 opens the box inside it.
        mouseOn(1, 3);
        assertInstanceOf(ShulkerMenu.class, sam.containerMenu);
        client.keyPressed(new KeyEvent(41));
        ChestMenu back = assertInstanceOf(ChestMenu.class, sam.containerMenu);
        // Going back reopens the very chest the box came from.
        assertSame(chest, back.getContainer());
        assertInstanceOf(ContainerScreen.class, client.screen());

        useOn(ender, Direction.NORTH);
        AbstractContainerMenu enderMenu = sam.containerMenu;
        assertSame(ModMenus.ENDER, enderMenu.getType());
        mouseOn(0, 3);
        assertInstanceOf(ShulkerMenu.class, sam.containerMenu);
        client.keyPressed(new KeyEvent(41));
        assertSame(ModMenus.ENDER, sam.containerMenu.getType());
        // The ender menu returned to is a new menu of the mod's ender type, not the one opened
        // before.
        assertNotSame(enderMenu, sam.containerMenu);

        // A box opened from the inventory does not go back to the chest opened before.
        sam.closeContainer();
        sam.getInventory().setItem(0, box(new ItemStack(Items.STONE)));
        open(36);
        // Opened from the inventory, the box goes back to the inventory menu, not to the chest
        // used earlier.
        client.keyPressed(new KeyEvent(41));
        assertInstanceOf(BedrockCreativeMenu.class, sam.containerMenu);
    }
}
