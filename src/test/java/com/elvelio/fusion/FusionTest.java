/*
 * Exercises the anvil replacement. Using an anvil or the fusion table opens a FusionMenu whose
 * result slot is computed from its two inputs, and the anvil screen draws a cost badge that is
 * read back from the client's last frame. The tests cover enchantments merging one level up to a
 * cap, conflicts, items that refuse an enchantment, repairs with material, a chestplate and elytra
 * fused into a glider, renaming through the name box, and per-item allowed enchantments. Before
 * each test a fresh server is started with the menu already open, and the fields hold that server,
 * player, menu and client.
 */
package com.elvelio.fusion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvelio.TestGame;
import com.elvelio.enchant.AutoPickupLogic;
import com.elvelio.enchant.ThreeByThreeLogic;
import com.elvelio.registry.ModBlocks;
import com.elvelio.registry.ModItems;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AnvilScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.game.ServerboundRenameItemPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FusionTest {

    @TempDir
    Path dir;
    MinecraftServer server;
    ServerPlayer smith;
    FusionMenu menu;
    Minecraft client;

    /**
     * The anvil stands at (0, 0, 2). Using its top face with whatever the main hand holds opens
     * the menu, and every test relies on that menu being a FusionMenu.
     */
    @BeforeEach
    void start() throws Exception {
        server = TestGame.start(dir);
        smith = server.join("Forgeron", true);
        BlockPos anvil = new BlockPos(0, 0, 2);
        smith.level().setBlock(anvil, Blocks.ANVIL.defaultBlockState(), 3);
        smith.gameMode.useItemOn(smith, smith.level(), smith.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(0.5, 1, 2.5), Direction.UP, anvil, false));
        // assertInstanceOf also returns the menu already cast, and the tests keep that.
        menu = assertInstanceOf(FusionMenu.class, smith.containerMenu);
        client = Minecraft.forPlayer(smith);
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /**
     * Looks the key up in the running server's enchantment registry and throws if the key is not
     * registered.
     */
    private Holder<Enchantment> holder(ResourceKey<Enchantment> key) {
        return server.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).get(key).orElseThrow();
    }

    /**
     * keysAndLevels alternates an enchantment key and an Integer level, e.g. (FORTUNE, 2,
     * SILK_TOUCH, 1). An odd count or wrong types fail with an exception. On an enchanted book the
     * helper writes the stored enchantments, which level reads back.
     */
    private ItemStack with(ItemLike item, Object... keysAndLevels) {
        ItemStack stack = new ItemStack(item);
        EnchantmentHelper.updateEnchantments(stack, m -> {
            for (int i = 0; i < keysAndLevels.length; i += 2) {
                @SuppressWarnings("unchecked")
                ResourceKey<Enchantment> key = (ResourceKey<Enchantment>) keysAndLevels[i];
                m.set(holder(key), (Integer) keysAndLevels[i + 1]);
            }
        });
        return stack;
    }

    /** Puts both inputs in the anvil; returns the result slot's stack. */
    private ItemStack fuse(ItemStack left, ItemStack right) {
        // No tick runs between these sets and the read of slot 2, so the result must already be
        // computed by the set calls.
        menu.getSlot(0).set(left);
        menu.getSlot(1).set(right);
        return menu.getSlot(2).getItem();
    }

    /**
     * getEnchantmentsForCrafting reads the stored enchantments of an enchanted book and the normal
     * ones of other items, so one helper serves both. An absent enchantment gives 0.
     */
    private int level(ItemStack stack, ResourceKey<Enchantment> key) {
        return EnchantmentHelper.getEnchantmentsForCrafting(stack).getLevel(holder(key));
    }

    /**
     * The badge colours expected when the player's levels cover the cost (GREEN) and when they
     * fall short (RED), as the first test checks at 3 and 5 levels.
     */
    static final int GREEN = 0xFF80FF20, RED = 0xFFFF6060;

    /** The cost badge the anvil screen draws (AnvilScreenMixin), after a client tick; null if none. */
    private GuiGraphicsExtractor.Drawn badge() {
        // Ticks the client before drawing so the frame searched below comes from a fresh draw of
        // the screen.
        client.tick();
        client.drawScreen();
        // Matches the badge by translation key, not by the text shown. The first match wins, and
        // null means no badge was drawn.
        return client.lastFrame().drawn().stream()
                .filter(d -> d.text() instanceof MutableComponent c && "container.repair.cost".equals(c.key()))
                .findFirst().orElse(null);
    }

    /** The level figure of the badge. */
    private int cost() {
        // The level is the component's first argument. With no badge this throws, so call it only
        // while there is a result.
        return (Integer) ((MutableComponent) badge().text()).args()[0];
    }

    @Test
    void theAnvilPutsTheGivenThreeByThreeBookOnAPickaxeForItsCost() {
        // Permission level 2 lets the player run give3x3, which must leave an enchanted book in
        // the inventory for slotOf to find.
        server.setPermissionLevel(smith, 2);
        server.runCommand(smith, "give3x3");
        smith.getInventory().add(new ItemStack(Items.NETHERITE_PICKAXE));
        client.tick();
        assertInstanceOf(AnvilScreen.class, client.screen());

        // Pickaxe left, book right, placed by hand.
        int pick = slotOf(Items.NETHERITE_PICKAXE);
        // Picks the pickaxe up from its inventory slot and drops it on left input 0; the next pair
        // of clicks does the same for the book into input 1.
        menu.clicked(pick, 0, ContainerInput.PICKUP, smith);
        menu.clicked(0, 0, ContainerInput.PICKUP, smith);
        menu.clicked(slotOf(Items.ENCHANTED_BOOK), 0, ContainerInput.PICKUP, smith);
        menu.clicked(1, 0, ContainerInput.PICKUP, smith);
        ItemStack result = menu.getSlot(2).getItem();
        assertEquals(1, level(result, ThreeByThreeLogic.THREE_BY_THREE));
        // Anvil cost 8, halved from a book, at level 1: red below 4 levels, green from 4.
        assertEquals(4, cost());
        // The player starts at level 0, so three levels is one short of the cost of 4.
        smith.giveExperienceLevels(3);
        assertEquals(RED, badge().color());

        // Clicking the result without enough levels leaves the cursor empty.
        menu.clicked(2, 0, ContainerInput.PICKUP, smith);
        assertTrue(menu.getCarried().isEmpty(), "level 3 cannot pay 4 levels");
        smith.giveExperienceLevels(2);
        assertEquals(GREEN, badge().color());
        // 3 + 2 = 5 levels pay the cost of 4, leaving the 1 asserted next, and both inputs are
        // used up.
        menu.clicked(2, 0, ContainerInput.PICKUP, smith);
        assertEquals(1, level(menu.getCarried(), ThreeByThreeLogic.THREE_BY_THREE));
        assertEquals(1, smith.experienceLevel);
        assertTrue(menu.getSlot(0).getItem().isEmpty() && menu.getSlot(1).getItem().isEmpty());
        assertNull(badge(), "no result, no badge");
    }

    /**
     * Starts at 3 to skip the left input, right input and result slots. Returns the first
     * inventory slot holding the item, or fails the test.
     */
    private int slotOf(ItemLike item) {
        for (int i = 3; i < menu.slots.size(); i++) {
            if (menu.getSlot(i).getItem().is(item.asItem())) return i;
        }
        throw new AssertionError("not in the inventory: " + item);
    }

    @Test
    void levelsStepUpToTheirCapsAndConflictsOrUnsupportedItemsGiveNothing() {
        // A plain pickaxe, used as the right side in the last check.
        ItemStack pick = new ItemStack(Items.NETHERITE_PICKAXE);
        assertEquals(7, level(fuse(with(Items.NETHERITE_PICKAXE, Enchantments.EFFICIENCY, 6),
                with(Items.ENCHANTED_BOOK, Enchantments.EFFICIENCY, 6)), Enchantments.EFFICIENCY));
        // Efficiency VI from a book: anvil cost 1 halved is still 1, times the level landed, 7.
        assertEquals(7, cost());
        // Two books merge into one book.
        assertEquals(7, level(fuse(with(Items.ENCHANTED_BOOK, Enchantments.EFFICIENCY, 6),
                with(Items.ENCHANTED_BOOK, Enchantments.EFFICIENCY, 6)), Enchantments.EFFICIENCY));
        // At the cap nothing rises, so there is no result: Efficiency VII, Unbreaking V.
        assertTrue(fuse(with(Items.NETHERITE_PICKAXE, Enchantments.EFFICIENCY, 7),
                with(Items.ENCHANTED_BOOK, Enchantments.EFFICIENCY, 7)).isEmpty());
        // Unbreaking stops at V: IV + IV gives V, and V + V gives nothing.
        assertEquals(5, level(fuse(with(Items.NETHERITE_PICKAXE, Enchantments.UNBREAKING, 4),
                with(Items.ENCHANTED_BOOK, Enchantments.UNBREAKING, 4)), Enchantments.UNBREAKING));
        assertTrue(fuse(with(Items.NETHERITE_PICKAXE, Enchantments.UNBREAKING, 5),
                with(Items.ENCHANTED_BOOK, Enchantments.UNBREAKING, 5)).isEmpty());
        // Silk Touch and Fortune exclude each other; 3×3 does not go on a sword.
        assertTrue(fuse(with(Items.NETHERITE_PICKAXE, Enchantments.SILK_TOUCH, 1),
                with(Items.ENCHANTED_BOOK, Enchantments.FORTUNE, 3)).isEmpty());
        // The sword takes no 3×3, so the result stays empty.
        assertTrue(fuse(new ItemStack(Items.IRON_SWORD), with(Items.ENCHANTED_BOOK, ThreeByThreeLogic.THREE_BY_THREE, 1)).isEmpty());
        // A book is never the left side of a tool.
        assertTrue(fuse(with(Items.ENCHANTED_BOOK, Enchantments.EFFICIENCY, 1), pick).isEmpty());
    }

    @Test
    void repairsGliderRenameAndTheirCosts() {
        // Iron ingots on a sword at 200 damage of 250: each restores 62, so 4 of the 5 are used.
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        sword.setDamageValue(200);
        ItemStack ingots = new ItemStack(Items.IRON_INGOT, 5);
        // The sword comes back with no damage, at a cost of 4.
        assertEquals(0, fuse(sword, ingots).getDamageValue());
        assertEquals(4, cost());
        // drawScreen lists untranslated keys, so the item name shown in the name box appears as
        // its translation key.
        assertTrue(client.drawScreen().contains("item.minecraft.iron_sword"), client.drawScreen()::toString);
        smith.giveExperienceLevels(4);
        menu.clicked(2, 0, ContainerInput.PICKUP, smith);
        // Taking the result used 4 ingots, leaving 1 of the 5 in the right slot.
        assertEquals(1, menu.getSlot(1).getItem().getCount());
        // The cursor and right slot are cleared so the next fuse starts from empty inputs; taking
        // the result already emptied the left slot.
        menu.setCarried(ItemStack.EMPTY);
        menu.getSlot(1).set(ItemStack.EMPTY);

        // Chestplate + elytra: a glider with both durabilities, whose name fills the name box.
        ItemStack winged = fuse(new ItemStack(Items.NETHERITE_CHESTPLATE), new ItemStack(Items.ELYTRA));
        assertTrue(winged.has(DataComponents.GLIDER));
        // 592 + 432 = 1024, so the glider's maximum damage is the chestplate's and the elytra's
        // added together.
        assertEquals(592 + 432, winged.getMaxDamage());
        assertTrue(client.drawScreen().contains("Plastron Ailé"), client.drawScreen()::toString);
        // The chestplate's own name sent back unchanged names nothing.
        client.getConnection().send(new ServerboundRenameItemPacket(
                new ItemStack(Items.NETHERITE_CHESTPLATE).getHoverName().getString()));
        assertNull(menu.getSlot(2).getItem().get(DataComponents.CUSTOM_NAME));
        // An anvil menu of the built-in server, not the one on screen, takes no client preview.
        AnvilMenu served = new AnvilMenu(1, smith.getInventory());
        served.getSlot(0).set(new ItemStack(Items.NETHERITE_CHESTPLATE));
        served.getSlot(1).set(new ItemStack(Items.ELYTRA));
        assertTrue(served.getSlot(2).getItem().isEmpty());

        // A lone item renamed in the name box costs one level.
        fuse(new ItemStack(Items.NETHERITE_PICKAXE), ItemStack.EMPTY);
        // Fifty presses of key code 42 go to the screen before the typing; the name assertion
        // below shows the box then holds only the typed text.
        for (int i = 0; i < 50; i++) client.keyPressed(new KeyEvent(42));
        for (char c : "Pioche".toCharArray()) client.charTyped(new CharacterEvent(c));
        assertEquals("Pioche", menu.getSlot(2).getItem().getHoverName().getString());
        assertEquals(1, cost());
    }

    @Test
    void theFusionTableOpensItTooButSneakingWithAnItemDoesNot() {
        // Closes the anvil menu opened in setup so the fusion table's menu is checked on its own.
        smith.closeContainer();
        BlockPos table = new BlockPos(1, 0, 2);
        smith.level().setBlock(table, ModBlocks.FUSION_TABLE.defaultBlockState(), 3);
        smith.gameMode.useItemOn(smith, smith.level(), ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(1.5, 1, 2.5), Direction.UP, table, false));
        assertInstanceOf(FusionMenu.class, smith.containerMenu);
        smith.closeContainer();
        // With a stick in hand and sneaking, using the table opens nothing and the player stays in
        // the inventory menu.
        smith.getInventory().setSelectedItem(new ItemStack(Items.STICK));
        smith.setShiftKeyDown(true);
        smith.gameMode.useItemOn(smith, smith.level(), smith.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(1.5, 1, 2.5), Direction.UP, table, false));
        // A reference comparison: no other container was opened.
        assertTrue(smith.containerMenu == smith.inventoryMenu);
    }

    @Test
    void plantersAndTheCollecteurKeepOnlyTheirAllowedEnchantments() {
        ItemStack book = with(Items.ENCHANTED_BOOK, AutoPickupLogic.AUTO_PICKUP, 1);
        ItemStack planter = fuse(with(ModItems.PLANTER_FER, Enchantments.FORTUNE, 2, Enchantments.SILK_TOUCH, 1), book);
        ItemEnchantments kept = planter.get(DataComponents.ENCHANTMENTS);
        assertEquals(2, kept.size());
        assertEquals(2, level(planter, Enchantments.FORTUNE));
        assertEquals(1, level(planter, AutoPickupLogic.AUTO_PICKUP));

        // A copy of the book, so this fuse does not reuse the stack instance placed by the first.
        ItemStack collecteur = fuse(with(ModItems.COLLECTEUR, Enchantments.FORTUNE, 2, Enchantments.EFFICIENCY, 3), book.copy());
        assertEquals(2, collecteur.get(DataComponents.ENCHANTMENTS).size());
        assertEquals(3, level(collecteur, Enchantments.EFFICIENCY));
        // The collecteur keeps Efficiency III among its two enchantments but loses Fortune.
        assertEquals(0, level(collecteur, Enchantments.FORTUNE));
    }
}
