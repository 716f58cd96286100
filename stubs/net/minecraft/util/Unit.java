// Plain stand-in for the game (net.minecraft.util.Unit), not the real thing.
package net.minecraft.util;

public enum Unit {
    INSTANCE
}
