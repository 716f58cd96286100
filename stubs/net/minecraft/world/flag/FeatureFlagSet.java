// Plain stand-in for the game (net.minecraft.world.flag.FeatureFlagSet), not the real thing.
package net.minecraft.world.flag;

/** A set of enabled features; the stand-in has only the vanilla one. */
public final class FeatureFlagSet {
    FeatureFlagSet() {
    }
}
