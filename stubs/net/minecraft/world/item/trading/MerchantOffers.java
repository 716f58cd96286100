// Plain stand-in for the game (net.minecraft.world.item.trading.MerchantOffers), not the real thing.
package net.minecraft.world.item.trading;

import java.util.ArrayList;

/** A merchant's trades, in order. */
public class MerchantOffers extends ArrayList<MerchantOffer> {
}
