// Plain stand-in for the game (net.minecraft.world.entity.ai.gossip.GossipContainer), not the real thing.
package net.minecraft.world.entity.ai.gossip;

import java.util.EnumMap;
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

    /** Adds to what is said of the target, up to the type's cap (curing a villager adds both positive kinds). */
    public void add(UUID target, GossipType type, int value) {
        Map<GossipType, Integer> values = gossips.computeIfAbsent(target, id -> new EnumMap<>(GossipType.class));
        values.put(type, Math.min(values.getOrDefault(type, 0) + value, type.max));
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
