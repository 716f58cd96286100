// Plain stand-in for the game (net.minecraft.world.entity.ai.gossip.GossipType), not the real thing.
package net.minecraft.world.entity.ai.gossip;

/** A kind of gossip a villager keeps about someone, with how much it weighs in reputation and its cap. */
public enum GossipType {
    MAJOR_POSITIVE(5, 100),
    MINOR_POSITIVE(1, 200);

    public final int weight;
    public final int max;

    GossipType(int weight, int max) {
        this.weight = weight;
        this.max = max;
    }
}
