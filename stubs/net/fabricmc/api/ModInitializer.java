// Plain stand-in for Fabric (net.fabricmc.api.ModInitializer), not the real thing.
package net.fabricmc.api;

/** The "main" entrypoint of a mod. */
@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
