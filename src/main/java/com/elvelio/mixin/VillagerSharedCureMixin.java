package com.elvelio.mixin;

import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.world.entity.ai.gossip.GossipContainer;
import net.minecraft.world.entity.ai.gossip.GossipType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Shares the cure discount: when pricing trades, a villager uses the best positive
 * (major + minor) reputation held by anyone it has gossip about, instead of only the
 * trading player's own.
 */
@Mixin(Villager.class)
public abstract class VillagerSharedCureMixin {

    /**
     * Major and minor positive gossip are read together as one value per entry.
     */
    private static final Predicate<GossipType> CURE = type ->
        type == GossipType.MAJOR_POSITIVE || type == GossipType.MINOR_POSITIVE;

    /**
     * Redirects the reputation read inside updateSpecialPrices: the player's own positive
     * part is swapped for the best positive part found among all gossip entries, the rest
     * of the player's reputation is kept.
     */
    @Redirect(method = "updateSpecialPrices", at = @At(value = "INVOKE",
        target = "Lnet/minecraft/world/entity/npc/villager/Villager;getPlayerReputation(Lnet/minecraft/world/entity/player/Player;)I"))
    private int elvelio$sharedCureDiscount(Villager self, Player player) {
        int reputation = self.getPlayerReputation(player);
        GossipContainer gossips = self.getGossips();
        int own = gossips.getReputation(player.getUUID(), CURE);
        // Starting from own means the result is never below the player's own reputation.
        int best = own;
        for (UUID id : gossips.getGossipEntries().keySet()) {
            best = Math.max(best, gossips.getReputation(id, CURE));
        }
        // Only the positive part is swapped, so the player's negative and other gossip still
        // counts. Example: reputation 30 with own positive 10 and best 50 gives 30 - 10 + 50 = 70.
        return reputation - own + best;
    }
}
