// Plain stand-in for the game (net.minecraft.world.item.trading.MerchantOffer), not the real thing.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

/**
 * One trade: its cost, what it gives, its uses, and how reputation moves its price (the special
 * price, added to the cost while a player trades). Demand is not kept.
 */
public class MerchantOffer {
    private final ItemCost baseCostA;
    private final ItemStack result;
    private int uses;
    private final int maxUses;
    private final float priceMultiplier;
    private int specialPriceDiff;

    public MerchantOffer(ItemCost baseCostA, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this.baseCostA = baseCostA;
        this.result = result;
        this.maxUses = maxUses;
        this.priceMultiplier = priceMultiplier;
    }

    /** What the player pays now: the base cost plus the special price, from 1 to a full stack. */
    public ItemStack getCostA() {
        ItemStack cost = new ItemStack(baseCostA.item());
        return cost.copyWithCount(Math.clamp(baseCostA.count() + specialPriceDiff, 1, cost.getMaxStackSize()));
    }

    public ItemStack getResult() {
        return result;
    }

    public int getUses() {
        return uses;
    }

    public int getMaxUses() {
        return maxUses;
    }

    public float getPriceMultiplier() {
        return priceMultiplier;
    }

    public int getSpecialPriceDiff() {
        return specialPriceDiff;
    }

    public void addToSpecialPriceDiff(int add) {
        specialPriceDiff += add;
    }

    public void resetSpecialPriceDiff() {
        specialPriceDiff = 0;
    }
}
