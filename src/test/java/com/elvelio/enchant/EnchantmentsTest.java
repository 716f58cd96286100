/*
 * Tests the enchantment features on a running server with one joined player. Auto pickup moves
 * fresh block drops into the inventory at the end of the tick. Periodic checks cap enchantment
 * levels on items in the inventory, in the ender chest and in an open menu. Master librarians gain
 * two trades for the custom books. Each test gets a fresh server from start, which stop shuts
 * down; blocks are set and broken at y 0, z 3, and drops are counted in a box around that spot.
 */
package com.elvelio.enchant;

import static com.elvelio.enchant.ThreeByThreeLogicTest.enchanted;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvelio.TestGame;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EnchantmentsTest {

    @TempDir
    Path dir;
    MinecraftServer server;
    ServerPlayer player;
    ServerLevel level;

    @BeforeEach
    void start() throws Exception {
        server = TestGame.start(dir);
        player = server.join("Enchanteur", true);
        level = player.level();
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    private Holder<Enchantment> holder(ResourceKey<Enchantment> key) {
        // Looks the key up in the server's live enchantment registry and throws if it is absent,
        // so levels are read with the same holders the server uses.
        return server.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).get(key).orElseThrow();
    }

    private List<ItemEntity> itemsOnGround() {
        // A box inflated by 10 around the block at 0, 0, 3 covers every spot that breakGrassAt
        // uses, x 0 to 3.
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(new BlockPos(0, 0, 3)).inflate(10));
    }

    private int grass() {
        int n = 0;
        // Slots 0 to 35 are the hotbar and the main inventory; grass anywhere else is not counted.
        for (int slot = 0; slot < 36; slot++) {
            if (player.getInventory().getItem(slot).is(Items.GRASS_BLOCK)) n += player.getInventory().getItem(slot).getCount();
        }
        return n;
    }

    private void breakGrassAt(int x) {
        BlockPos pos = new BlockPos(x, 0, 3);
        // Flag 3 updates the neighbours and notifies clients; the player then breaks the grass
        // with the held tool.
        level.setBlock(pos, Blocks.GRASS_BLOCK.defaultBlockState(), 3);
        player.gameMode.destroyBlock(pos);
    }

    @Test
    void autoPickupPutsTheDropsInTheInventoryAtTheEndOfTheTick() {
        player.getInventory().setSelectedItem(enchanted(server, Items.NETHERITE_PICKAXE, AutoPickupLogic.AUTO_PICKUP));
        breakGrassAt(0);
        // Right after the break the drop still lies on the ground; the pickup happens only when
        // the server tick ends.
        assertEquals(1, itemsOnGround().size());
        server.tick();
        assertTrue(itemsOnGround().isEmpty());
        assertEquals(1, grass());
    }

    @Test
    void autoPickupLeavesOlderItemsTheOverflowAndPlainToolsDropsOnTheGround() {
        // Without the enchantment the drop stays.
        player.getInventory().setSelectedItem(new ItemStack(Items.NETHERITE_PICKAXE));
        breakGrassAt(0);
        // Four ticks make this plain-tool drop an older item for the next part.
        for (int i = 0; i < 4; i++) server.tick();
        assertEquals(1, itemsOnGround().size());
        assertEquals(0, grass());

        // With it, the fresh drop goes in; the item lying there for 4 ticks stays.
        player.getInventory().setSelectedItem(enchanted(server, Items.NETHERITE_PICKAXE, AutoPickupLogic.AUTO_PICKUP));
        breakGrassAt(1);
        server.tick();
        // Only the fresh drop is taken: the one from x 0 stays, leaving one item on the ground and
        // one grass block in the inventory.
        assertEquals(1, itemsOnGround().size());
        assertEquals(1, grass());

        // A full inventory leaves the drop on the ground.
        for (int slot = 0; slot < 36; slot++) {
            if (player.getInventory().getItem(slot).isEmpty()) player.getInventory().setItem(slot, new ItemStack(Items.STONE, 64));
        }
        for (int slot = 0; slot < 36; slot++) {
            if (player.getInventory().getItem(slot).is(Items.GRASS_BLOCK)) player.getInventory().getItem(slot).setCount(64);
        }
        breakGrassAt(2);
        server.tick();
        // The overflow drop stays beside the older one, making two on the ground.
        assertEquals(2, itemsOnGround().size());

        // A player who left before the end of the tick picks nothing up.
        for (int slot = 0; slot < 36; slot++) player.getInventory().setItem(slot, ItemStack.EMPTY);
        player.getInventory().setSelectedItem(enchanted(server, Items.NETHERITE_PICKAXE, AutoPickupLogic.AUTO_PICKUP));
        breakGrassAt(3);
        // The player leaves between the break and the end of the tick, so the pending drop stays
        // and there are three on the ground.
        server.leave(player);
        server.tick();
        assertEquals(3, itemsOnGround().size());
    }

    @Test
    void capsLowerEfficiencyAndUnbreakingOnTheCheckTicksOnly() {
        ItemStack pick = new ItemStack(Items.NETHERITE_PICKAXE);
        EnchantmentHelper.updateEnchantments(pick, m -> {
            m.set(holder(Enchantments.EFFICIENCY), 10);
            m.set(holder(Enchantments.UNBREAKING), 3);
            m.set(holder(Enchantments.FORTUNE), 9);
        });
        ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
        EnchantmentHelper.updateEnchantments(book, m -> m.set(holder(Enchantments.UNBREAKING), 8));
        // The copy is a separate stack with the same enchantments; it goes into the ender chest so
        // that both stores are checked.
        ItemStack ender = pick.copy();
        player.getInventory().setItem(0, pick);
        player.getInventory().setItem(1, book);
        player.getEnderChestInventory().setItem(0, ender);

        // Expected after this check: efficiency 10 down to 7, unbreaking 3 kept, fortune 9
        // untouched, the book's stored unbreaking 8 down to 5, and the ender chest copy capped
        // like the pick in the inventory.
        server.tick(); // tick 0: a check tick
        ItemEnchantments capped = pick.get(DataComponents.ENCHANTMENTS);
        assertEquals(7, capped.getLevel(holder(Enchantments.EFFICIENCY)));
        assertEquals(3, capped.getLevel(holder(Enchantments.UNBREAKING)));
        assertEquals(9, capped.getLevel(holder(Enchantments.FORTUNE)));
        assertEquals(5, book.get(DataComponents.STORED_ENCHANTMENTS).getLevel(holder(Enchantments.UNBREAKING)));
        assertEquals(7, ender.get(DataComponents.ENCHANTMENTS).getLevel(holder(Enchantments.EFFICIENCY)));

        // An item in an open menu is capped too, at the next check (tick 20), not before.
        ItemStack later = new ItemStack(Items.NETHERITE_PICKAXE);
        EnchantmentHelper.updateEnchantments(later, m -> m.set(holder(Enchantments.EFFICIENCY), 9));
        level.setBlock(new BlockPos(0, 0, 2), Blocks.ANVIL.defaultBlockState(), 3);
        player.getInventory().setItem(0, ItemStack.EMPTY);
        // Using the empty hand on the anvil opens its menu, and the uncapped pick is then put
        // straight into its slot 0.
        player.gameMode.useItemOn(player, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(0.5, 1, 2.5), Direction.UP, new BlockPos(0, 0, 2), false));
        player.containerMenu.getSlot(0).set(later);
        // Ticks 1 to 19 run with no check, so efficiency stays 9; the following tick is tick 20.
        for (int i = 1; i < 20; i++) server.tick();
        assertEquals(9, EnchantmentHelper.getEnchantmentsForCrafting(player.containerMenu.getSlot(0).getItem())
                .getLevel(holder(Enchantments.EFFICIENCY)));
        server.tick();
        assertEquals(7, EnchantmentHelper.getEnchantmentsForCrafting(player.containerMenu.getSlot(0).getItem())
                .getLevel(holder(Enchantments.EFFICIENCY)));
    }

    @Test
    void masterLibrariansOfferTheTwoBooksOnce() {
        Villager librarian = villager(VillagerProfession.LIBRARIAN, 5);
        player.interactOn(librarian, InteractionHand.MAIN_HAND);
        // The second interaction adds nothing, so the two offers appear only once.
        player.interactOn(librarian, InteractionHand.MAIN_HAND);
        assertEquals(2, librarian.getOffers().size());
        List<ResourceKey<Enchantment>> sold = List.of(ThreeByThreeLogic.THREE_BY_THREE, AutoPickupLogic.AUTO_PICKUP);
        for (int i = 0; i < 2; i++) {
            MerchantOffer offer = librarian.getOffers().get(i);
            assertTrue(offer.getResult().is(Items.ENCHANTED_BOOK));
            // Offer i sells the book for sold.get(i), at level 1.
            assertEquals(1, offer.getResult().get(DataComponents.STORED_ENCHANTMENTS).getLevel(holder(sold.get(i))));
        }

        // Not a master, not a librarian, or the off hand: nothing added.
        Villager journeyman = villager(VillagerProfession.LIBRARIAN, 4);
        Villager other = villager(VillagerProfession.NONE, 5);
        Villager offhand = villager(VillagerProfession.LIBRARIAN, 5);
        player.interactOn(journeyman, InteractionHand.MAIN_HAND);
        player.interactOn(other, InteractionHand.MAIN_HAND);
        player.interactOn(offhand, InteractionHand.OFF_HAND);
        // A level 4 librarian, a level 5 villager with no profession and an off-hand interaction
        // each leave the offer list empty.
        assertEquals(0, journeyman.getOffers().size() + other.getOffers().size() + offhand.getOffers().size());
    }

    private Villager villager(ResourceKey<VillagerProfession> profession, int lvl) {
        Villager villager = new Villager(EntityType.VILLAGER, level);
        villager.setVillagerData(new VillagerData(
                new Holder.Reference<>(profession, new VillagerProfession(profession.identifier().getPath())), lvl));
        level.addFreshEntity(villager);
        return villager;
    }
}
