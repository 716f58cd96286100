// Plain stand-in for the game (net.minecraft.world.item.trading.MerchantOffer), not the real thing.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

/** One trade: what it costs, what it gives, how often it can be used, and how reputation moves its price. */
public class MerchantOffer {
    private final ItemCost baseCostA;
    private final ItemStack result;
    private final int maxUses;
    private final int xp;
    private final float priceMultiplier;

    public MerchantOffer(ItemCost baseCostA, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this.baseCostA = baseCostA;
        this.result = result;
        this.maxUses = maxUses;
        this.xp = xp;
        this.priceMultiplier = priceMultiplier;
    }

    public ItemStack getResult() {
        return result;
    }

    public float getPriceMultiplier() {
        return priceMultiplier;
    }
}
