// Plain stand-in for the game (net.minecraft.world.entity.ai.gossip.GossipContainer), not the real thing.
package net.minecraft.world.entity.ai.gossip;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/** What a villager heard about each entity: a value per gossip type. */
public class GossipContainer {
    private final Map<UUID, Map<GossipType, Integer>> gossips = new LinkedHashMap<>();

    public Map<UUID, Map<GossipType, Integer>> getGossipEntries() {
        return gossips;
    }

    /** Sum of value × weight over the types accepted by the filter. */
    public int getReputation(UUID target, Predicate<GossipType> types) {
        int total = 0;
        for (Map.Entry<GossipType, Integer> e : gossips.getOrDefault(target, Map.of()).entrySet()) {
            if (types.test(e.getKey())) total += e.getValue() * e.getKey().weight;
        }
        return total;
    }
}
