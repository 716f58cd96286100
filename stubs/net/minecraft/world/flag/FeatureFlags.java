// Plain stand-in for the game (net.minecraft.world.flag.FeatureFlags), not the real thing.
package net.minecraft.world.flag;

public final class FeatureFlags {
    public static final FeatureFlagSet VANILLA_SET = new FeatureFlagSet();

    private FeatureFlags() {
    }
}
