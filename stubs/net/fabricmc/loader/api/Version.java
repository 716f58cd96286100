// Plain stand-in for Fabric (net.fabricmc.loader.api.Version), not the real thing.
package net.fabricmc.loader.api;

/** A mod version, as written in its fabric.mod.json. */
public final class Version {
    private final String text;

    public Version(String text) {
        this.text = text;
    }

    public String getFriendlyString() {
        return text;
    }
}
