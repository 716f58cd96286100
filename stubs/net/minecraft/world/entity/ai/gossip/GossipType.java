// Plain stand-in for the game (net.minecraft.world.entity.ai.gossip.GossipType), not the real thing.
package net.minecraft.world.entity.ai.gossip;

/** A kind of gossip a villager keeps about someone, with how much it weighs in reputation. */
public enum GossipType {
    MAJOR_POSITIVE(5),
    MINOR_POSITIVE(1);

    public final int weight;

    GossipType(int weight) {
        this.weight = weight;
    }
}
