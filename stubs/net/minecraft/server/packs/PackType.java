// Plain stand-in for the game (net.minecraft.server.packs.PackType), not the real thing.
package net.minecraft.server.packs;

/** Server data (data/). */
public enum PackType {
    SERVER_DATA("data");

    private final String directory;

    PackType(String directory) {
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }
}
