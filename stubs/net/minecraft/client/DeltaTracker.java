// Plain stand-in for the game (net.minecraft.client.DeltaTracker), not the real thing.
package net.minecraft.client;

/** Frame timing handed to HUD elements; nothing reads it here. */
public interface DeltaTracker {
    DeltaTracker ONE = new DeltaTracker() {
    };
}
