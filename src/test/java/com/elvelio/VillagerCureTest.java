/*
 * Tests that a villager's discount for the player who cured it also applies to every other player
 * who trades with it. Each test gets its own temporary server folder; two players join, and two
 * villagers with the same pair of offers are spawned. Only the first villager gets the cure gossip
 * for Alice. Each trade opening is followed by reading the offers' current emerald costs.
 */
package com.elvelio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.gossip.GossipType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VillagerCureTest {

    @TempDir
    Path dir;

    /**
     * Both villagers get identical offers, so any price difference between them comes only from
     * gossip: paper for 20 emeralds (price multiplier 0.05) and diamond for 30 (multiplier 0.2).
     */
    private static Villager villager(ServerLevel level) {
        Villager villager = new Villager(EntityType.VILLAGER, level);
        villager.getOffers().add(new MerchantOffer(new ItemCost(Items.EMERALD, 20), new ItemStack(Items.PAPER), 12, 2, 0.05F));
        villager.getOffers().add(new MerchantOffer(new ItemCost(Items.EMERALD, 30), new ItemStack(Items.DIAMOND), 3, 10, 0.2F));
        level.addFreshEntity(villager);
        return villager;
    }

    /** The emeralds each offer asks of the player trading now. */
    private static List<Integer> costs(Villager villager) {
        // Reads the cost after the offer's current price adjustments, so the list reflects the
        // last player who opened trading.
        return villager.getOffers().stream().map(o -> o.getCostA().getCount()).toList();
    }

    /** VillagerSharedCureMixin: whoever trades with a villager that a player cured pays that player's price. */
    @Test
    void anotherPlayerTradingWithACuredVillagerGetsTheSameDiscount() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerPlayer alice = server.join("CureAlice", true);
        ServerPlayer bob = server.join("CureBob", true);
        Villager cured = villager(alice.level()), other = villager(alice.level());
        // Alice cured it: the gossip the game's conversion adds (reputation 20 × 5 + 25 = 125).
        cured.getGossips().add(alice.getUUID(), GossipType.MAJOR_POSITIVE, 20);
        cured.getGossips().add(alice.getUUID(), GossipType.MINOR_POSITIVE, 25);

        // 125 × 0.05 = 6.25, rounded down to 6, gives 20 − 6 = 14; 125 × 0.2 = 25 gives 30 − 25 =
        // 5.
        alice.interactOn(cured, InteractionHand.MAIN_HAND);
        assertEquals(List.of(14, 5), costs(cured));
        bob.interactOn(cured, InteractionHand.MAIN_HAND);
        // Bob has no gossip of his own, so the same 14 and 5 show that Alice's reputation sets his
        // price.
        assertEquals(List.of(14, 5), costs(cured));
        // A villager nobody cured: full price, for Alice too.
        alice.interactOn(other, InteractionHand.MAIN_HAND);
        assertEquals(List.of(20, 30), costs(other));
        server.stop();
    }
}
