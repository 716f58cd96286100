// Plain stand-in for Fabric (net.fabricmc.api.ClientModInitializer), not the real thing.
package net.fabricmc.api;

/** The "client" entrypoint of a mod. */
@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
