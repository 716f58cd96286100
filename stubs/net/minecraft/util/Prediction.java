// Plain stand-in for the game (net.minecraft.util.Prediction), not the real thing.
package net.minecraft.util;

/** Whether an action also runs on the client ahead of the server; only the server side is named. */
public enum Prediction {
    SERVER_ONLY
}
