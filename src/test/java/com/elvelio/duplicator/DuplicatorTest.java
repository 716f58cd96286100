/*
 * Drives the duplicator block end to end through a joined player: it places the block, opens its
 * menu, moves stacks with real clicks, presses the convert and duplicate buttons, and ticks the
 * server. Fuel becomes whole points plus tenths, and a job spends points to put a copy in the
 * output after eight ticks. Hoppers feed the inputs and the fuel and pull only from the outputs.
 * Points, fuel, the fuel log and a running job survive a restart. Each test builds its own world
 * through placeDuplicator, and the shared server is stopped after every test.
 */
package com.elvelio.duplicator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvelio.TestGame;
import com.elvelio.client.screen.DuplicatorScreen;
import com.elvelio.registry.ModBlocks;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DuplicatorTest {

    /**
     * The stone floor that the duplicator item is used on; the block itself ends up one above it,
     * at POS.
     */
    static final BlockPos FLOOR = new BlockPos(2, 0, 0);
    static final BlockPos POS = FLOOR.above();
    /**
     * The line a player receives last after a conversion; tests compare it with that line or count
     * how many copies arrived.
     */
    static final String LOG = "[payload] elvelio:duplicator_fuel_log";

    @TempDir
    Path dir;
    MinecraftServer server;
    ServerLevel level;
    ServerPlayer player;

    @AfterEach
    void stop() {
        // Runs after every test, so each test must assign server, which placeDuplicator does
        // first.
        server.stop();
    }

    /** Starts the game and has the player place a duplicator on a stone floor. */
    void placeDuplicator(String name) throws Exception {
        server = TestGame.start(dir);
        player = server.join(name, true);
        level = server.overworld();
        // Flag 3 makes setBlock update the neighbours and send the change to clients.
        level.setBlock(FLOOR, Blocks.STONE.defaultBlockState(), 3);
        player.getInventory().setItem(0, new ItemStack(ModBlocks.DUPLICATOR));
        // Using the item on the floor's top face places the duplicator at POS.
        use(FLOOR);
    }

    void use(BlockPos pos) {
        // The hit is on the top face at the block's centre, as a player looking straight down
        // would click.
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /** Uses the duplicator with an empty hand: its menu opens. */
    DuplicatorMenu open() {
        use(POS);
        // The cast assumes the use opened the duplicator's menu; if anything else is open, it
        // throws ClassCastException.
        return (DuplicatorMenu) player.containerMenu;
    }

    /** The player picks the stack up from the inventory and puts it down in that menu slot. */
    void put(DuplicatorMenu menu, int slot, Item item, int count) {
        // Inventory slot 9 is the first main-inventory slot, which this relies on being menu index
        // MACHINE_SLOTS, just after the machine's own slots; the first click lifts the stack onto
        // the cursor and the second drops it into the target slot.
        player.getInventory().setItem(9, new ItemStack(item, count));
        menu.clicked(DuplicatorMenu.MACHINE_SLOTS, 0, ContainerInput.PICKUP, player);
        menu.clicked(slot, 0, ContainerInput.PICKUP, player);
    }

    void tick(int times) {
        for (int i = 0; i < times; i++) server.tick();
    }

    long logs() {
        // Counts the log payloads received so far, so a test can check that a button press added
        // none.
        return player.received().stream().filter(LOG::equals).count();
    }

    @Test
    void fuelBecomesPointsThenTheTickerDuplicates() throws Exception {
        placeDuplicator("Dupa");
        DuplicatorMenu menu = open();
        assertInstanceOf(DuplicatorScreen.class, Minecraft.forPlayer(player).screen());
        put(menu, DuplicatorMenu.MENU_FUEL_START, Items.STONE, 64);
        menu.clickMenuButton(player, DuplicatorMenu.BUTTON_CONVERT);
        // 64 stone give 12 points and 8 tenths, that is 12.8, or a fifth of a point per stone; the
        // fuel slot is emptied and the log payload arrives last.
        assertEquals(12, menu.points());
        assertEquals(8, menu.pointTenths());
        assertEquals(LOG, player.received().getLast());
        assertTrue(menu.getSlot(DuplicatorMenu.MENU_FUEL_START).getItem().isEmpty());

        put(menu, 0, Items.STONE, 1);
        menu.clickMenuButton(player, DuplicatorMenu.BUTTON_DUPLICATE);
        assertTrue(menu.running());
        // A job takes eight ticks: after seven the output is still empty, and the eighth fills it.
        tick(7);
        assertTrue(menu.getSlot(DuplicatorMenu.MENU_OUTPUT_START).getItem().isEmpty());
        tick(1);
        assertEquals(1, menu.getSlot(DuplicatorMenu.MENU_OUTPUT_START).getItem().getCount());
        // The original stays in input slot 0, one point is spent (12 to 11) and the machine stops
        // after a single copy.
        assertEquals(1, menu.getSlot(0).getItem().getCount());
        assertEquals(11, menu.points());
        assertFalse(menu.running());
    }

    @Test
    void fuelTakesValuesThenFuelValuesThenOnePointAndCarriesTenths() throws Exception {
        placeDuplicator("Dupb");
        DuplicatorMenu menu = open();
        // values.json: iron 16; fuel_values.json: totem 200; diamond is in neither: 1.
        put(menu, 18, Items.TOTEM_OF_UNDYING, 1);
        put(menu, 19, Items.IRON_INGOT, 2);
        put(menu, 20, Items.DIAMOND, 3);
        menu.clickMenuButton(player, DuplicatorMenu.BUTTON_CONVERT);
        // At a fifth of a point per value unit: 200/5 + 2*16/5 + 3*1/5 = 40 + 6.4 + 0.6 = 47.0, so
        // no tenths are left over.
        assertEquals(47, menu.points());
        assertEquals(0, menu.pointTenths());
        // 3 fuel points give 0.6, then 2 more give 0.4: the tenths add up to one point.
        put(menu, 21, Items.DIAMOND, 3);
        menu.clickMenuButton(player, DuplicatorMenu.BUTTON_CONVERT);
        assertEquals(6, menu.pointTenths());
        put(menu, 22, Items.STONE, 2);
        menu.clickMenuButton(player, DuplicatorMenu.BUTTON_CONVERT);
        // 0.6 plus two stone at 0.2 each makes 1.0, which carries into a whole point: 47 becomes
        // 48 and the tenths return to 0.
        assertEquals(48, menu.points());
        assertEquals(0, menu.pointTenths());
    }

    @Test
    void noValueNotEnoughPointsAndEmptyFuelDoNothing() throws Exception {
        placeDuplicator("Dupc");
        DuplicatorMenu menu = open();
        long logs = logs();
        // With every fuel slot empty, converting sends no log and gives no points.
        menu.clickMenuButton(player, DuplicatorMenu.BUTTON_CONVERT);
        assertEquals(logs, logs());
        assertEquals(0, menu.points());

        put(menu, 18, Items.STONE, 10);
        // Ten stone give 2 points, and the test expects a job on a diamond to be refused with only
        // these.
        menu.clickMenuButton(player, DuplicatorMenu.BUTTON_CONVERT);
        put(menu, 0, Items.DIAMOND, 1);
        menu.clickMenuButton(player, DuplicatorMenu.BUTTON_DUPLICATE);
        assertFalse(menu.running());

        // A shift-click moves the diamond out of input slot 0 so that the stone can take its
        // place.
        menu.clicked(0, 0, ContainerInput.QUICK_MOVE, player);
        put(menu, 0, Items.STONE, 3);
        menu.clickMenuButton(player, DuplicatorMenu.BUTTON_DUPLICATE);
        // Three stone are refused as well; forty ticks later the output is still empty and the 2
        // points are untouched.
        assertFalse(menu.running());
        tick(40);
        assertTrue(menu.getSlot(DuplicatorMenu.MENU_OUTPUT_START).getItem().isEmpty());
        assertEquals(2, menu.points());
    }

    /** The player, sneaking, uses a hopper on that face of the block at pos: the hopper placed beside it. */
    HopperBlockEntity placeHopper(BlockPos pos, Direction face) {
        player.getInventory().setItem(0, new ItemStack(Items.HOPPER));
        // Sneaking makes the use place the hopper instead of opening the duplicator's menu.
        player.setShiftKeyDown(true);
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false));
        player.setShiftKeyDown(false);
        // A hopper used against a face lands on the neighbouring position on that side, which is
        // where its block entity is read from.
        return (HopperBlockEntity) level.getBlockEntity(pos.relative(face));
    }

    @Test
    void hoppersFillInputsAndFuelAndTakeOnlyOutputs() throws Exception {
        placeDuplicator("Dupd");
        DuplicatorBlockEntity be = (DuplicatorBlockEntity) level.getBlockEntity(POS);
        // Input 0 is full, the first fuel slot holds iron and the first output holds two emeralds,
        // so an incoming stone can settle in none of these slots.
        be.setItem(DuplicatorBlockEntity.inputSlot(0), new ItemStack(Items.STONE, 64));
        be.setItem(DuplicatorBlockEntity.SLOT_FUEL_START, new ItemStack(Items.IRON_INGOT, 5));
        be.setItem(DuplicatorBlockEntity.outputSlot(0), new ItemStack(Items.EMERALD, 2));
        // Sneaking, the player sets a hopper on top (facing down) and, the floor mined, one under the duplicator.
        HopperBlockEntity above = placeHopper(POS, Direction.UP);
        // The floor is removed to make room for a hopper under the duplicator.
        player.gameMode.destroyBlock(FLOOR);
        HopperBlockEntity below = placeHopper(POS, Direction.DOWN);
        above.setItem(0, new ItemStack(Items.STONE, 1));
        // One against its east side faces it and feeds it too.
        placeHopper(POS, Direction.EAST).setItem(0, new ItemStack(Items.IRON_INGOT, 1));
        tick(3);
        // The full input and the taken fuel slot are passed, and neither the legacy slot nor the
        // outputs take it: it lands in the next fuel slot.
        assertEquals(1, be.getItem(DuplicatorBlockEntity.SLOT_FUEL_START + 1).getCount());
        assertTrue(be.getItem(DuplicatorBlockEntity.SLOT_LEGACY_FUEL).isEmpty());
        assertTrue(be.getItem(DuplicatorBlockEntity.outputSlot(1)).isEmpty());
        // The test expects the bottom hopper to hold both emeralds from the first output, while
        // input 0 keeps its 64 stone.
        assertEquals(Items.EMERALD, below.getItem(0).getItem());
        assertEquals(2, below.getItem(0).getCount());
        assertEquals(64, be.getItem(DuplicatorBlockEntity.inputSlot(0)).getCount());
        assertEquals(6, be.getItem(DuplicatorBlockEntity.SLOT_FUEL_START).getCount(), "the side hopper's iron joins the fuel");
        // The east hopper was placed against the duplicator's east face, so it faces west, into
        // the duplicator.
        assertEquals(Direction.WEST, level.getBlockState(POS.relative(Direction.EAST)).getValue(HopperBlock.FACING));
    }

    @Test
    void pointsFuelLogAndRunningJobComeBackAfterARestart() throws Exception {
        placeDuplicator("Dupf");
        DuplicatorMenu menu = open();
        put(menu, DuplicatorMenu.MENU_FUEL_START, Items.STONE, 64);
        menu.clickMenuButton(player, DuplicatorMenu.BUTTON_CONVERT);
        put(menu, 0, Items.STONE, 1);
        menu.clickMenuButton(player, DuplicatorMenu.BUTTON_DUPLICATE);
        // Three ticks into the eight-tick job, the world is stopped with the job still running.
        tick(3);
        // An old world kept the compact fuel in slot 1: the next load moves it to the first free fuel slot.
        ((DuplicatorBlockEntity) level.getBlockEntity(POS)).setItem(DuplicatorBlockEntity.SLOT_LEGACY_FUEL, new ItemStack(Items.IRON_INGOT, 2));
        // Stopping saves the world under dir, and the next start loads it again.
        server.stop();

        server = TestGame.start(dir);
        player = server.join("Dupf", true);
        level = server.overworld();
        menu = open();
        // After the restart the points are still 12 and 8 tenths and the job still runs; the
        // legacy iron has moved into the first fuel slot, which the earlier conversion left empty.
        assertEquals(12, menu.points());
        assertEquals(8, menu.pointTenths());
        assertTrue(menu.running());
        assertEquals(Items.IRON_INGOT, menu.getSlot(DuplicatorMenu.MENU_FUEL_START).getItem().getItem());
        Minecraft client = Minecraft.forPlayer(player);
        client.mouseMoved(285, 3); // the history icon
        // The history line shows the player name, a middle part the test does not check, and the
        // gained points with a comma as the decimal mark.
        assertTrue(client.drawScreen().stream().anyMatch(s -> s.startsWith("Dupf · ") && s.endsWith(" · +12,8 pts")),
                () -> client.drawScreen().toString());
        // The job goes on (the real time since the last tick may be credited, so no tick count here).
        for (int i = 0; i < 20 && menu.running(); i++) tick(1);
        assertEquals(1, menu.getSlot(DuplicatorMenu.MENU_OUTPUT_START).getItem().getCount());
        // The finished job has spent one point, 12 to 11, and left one copy in the output.
        assertEquals(11, menu.points());
    }

    @Test
    void breakingDropsTheContents() throws Exception {
        placeDuplicator("Dupe");
        DuplicatorMenu menu = open();
        put(menu, 0, Items.STONE, 7);
        put(menu, 30, Items.IRON_INGOT, 3);
        player.closeContainer();
        player.gameMode.destroyBlock(POS);
        // Drops are searched for within one block around POS, where breaking the block should
        // spill the stacks from menu slots 0 and 30.
        List<ItemStack> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(POS).inflate(1))
                .stream().map(ItemEntity::getItem).toList();
        assertTrue(drops.stream().anyMatch(s -> s.is(Items.STONE) && s.getCount() == 7), drops::toString);
        assertTrue(drops.stream().anyMatch(s -> s.is(Items.IRON_INGOT) && s.getCount() == 3), drops::toString);
    }
}
