// Plain stand-in for the game (net.minecraft.world.entity.npc.villager.Villager), not the real thing.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.gossip.GossipContainer;
import net.minecraft.world.entity.npc.InventoryCarrier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

/** A villager: profession data, trade offers, gossip and a small inventory. */
public class Villager extends LivingEntity implements InventoryCarrier {
    private final SimpleContainer inventory = new SimpleContainer(8);
    private final MerchantOffers offers = new MerchantOffers();
    private final GossipContainer gossips = new GossipContainer();
    private VillagerData villagerData = new VillagerData(
            new Holder.Reference<>(VillagerProfession.NONE, new VillagerProfession("none")), 1);

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    public VillagerData getVillagerData() {
        return villagerData;
    }

    public void setVillagerData(VillagerData villagerData) {
        this.villagerData = villagerData;
    }

    public MerchantOffers getOffers() {
        return offers;
    }

    public GossipContainer getGossips() {
        return gossips;
    }

    @Override
    public SimpleContainer getInventory() {
        return inventory;
    }

    public int getPlayerReputation(Player player) {
        return gossips.getReputation(player.getUUID(), type -> true);
    }

    /** A right click with the main hand: a villager with offers trades with the player. */
    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        if (hand != InteractionHand.MAIN_HAND || offers.isEmpty()) return InteractionResult.PASS;
        if (!level().isClientSide()) startTrading(player);
        return InteractionResult.SUCCESS;
    }

    /**
     * Prices the offers for the player. The merchant screen is not rebuilt: a trade lasts until the
     * next one, which first puts the prices back, as closing the game's screen does.
     */
    private void startTrading(Player player) {
        for (MerchantOffer offer : offers) offer.resetSpecialPriceDiff();
        updateSpecialPrices(player);
    }

    /** Before trading: each offer gets cheaper by the player's reputation times its price multiplier. */
    private void updateSpecialPrices(Player player) {
        int reputation = getPlayerReputation(player);
        for (MerchantOffer offer : offers) {
            offer.addToSpecialPriceDiff(-(int) Math.floor(reputation * offer.getPriceMultiplier()));
        }
    }
}
