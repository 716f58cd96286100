// Plain stand-in for the game (net.minecraft.world.item.trading.MerchantOffer), not the real thing.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

/** One trade: what it gives and how reputation moves its price (its cost and uses are not kept). */
public class MerchantOffer {
    private final ItemStack result;
    private final float priceMultiplier;

    public MerchantOffer(ItemCost baseCostA, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this.result = result;
        this.priceMultiplier = priceMultiplier;
    }

    public ItemStack getResult() {
        return result;
    }

    public float getPriceMultiplier() {
        return priceMultiplier;
    }
}
