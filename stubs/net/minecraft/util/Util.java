// Plain stand-in for the game (net.minecraft.util.Util), not the real thing.
package net.minecraft.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public final class Util {
    private Util() {
    }

    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }

    /** The current file becomes the backup, then the new file takes its place. */
    public static void safeReplaceFile(Path current, Path newFile, Path backup) {
        try {
            if (Files.exists(current)) {
                Files.move(current, backup, StandardCopyOption.REPLACE_EXISTING);
            }
            Files.move(newFile, current, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
