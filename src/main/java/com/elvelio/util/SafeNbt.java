package com.elvelio.util;

import com.elvelio.ElveLio;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.util.Util;

import org.jetbrains.annotations.Nullable;

/**
 * Fichiers NBT à l'épreuve du crash et de la corruption.
 *
 * <p>{@link #write} passe par un fichier temporaire puis un remplacement, en conservant la
 * version précédente dans un {@code _old} ; un fichier illisible est mis de côté et la copie
 * de secours prend le relais.
 */
public final class SafeNbt {

    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss");

    private SafeNbt() {}

    /** Écrit via un fichier temporaire ; la version précédente survit dans {@code x.dat_old}. */
    public static void write(CompoundTag root, Path file) throws IOException {
        // The temp file sits next to the target, with the target's name as prefix.
        Path tmp = Files.createTempFile(file.getParent(), file.getFileName().toString() + "-", ".tmp");
        try {
            NbtIo.write(root, tmp);
            // The current file becomes the x.dat_old backup, and tmp takes its place.
            Util.safeReplaceFile(file, tmp, backup(file));
        } finally {
            // After a successful replace, tmp is already gone. After a failure, the partial temp
            // file is removed here.
            Files.deleteIfExists(tmp);
        }
    }

    /** Lit {@code x.dat}, ou à défaut la copie {@code x.dat_old} ; {@code null} si aucune n'est lisible. */
    @Nullable
    public static CompoundTag read(Path file) {
        CompoundTag tag = tryRead(file);
        if (tag != null) return tag;
        // This is reached only when the main file failed. By then tryRead may already have moved
        // the main file aside.
        Path previous = backup(file);
        tag = tryRead(previous);
        if (tag != null) {
            ElveLio.LOGGER.warn("{} illisible ou absent : copie de secours {} utilisée.",
                    file.getFileName(), previous.getFileName());
        }
        return tag;
    }

    @Nullable
    private static CompoundTag tryRead(Path file) {
        if (!Files.isRegularFile(file)) return null;
        try {
            return NbtIo.read(file);
        } catch (Exception ex) {
            // Le fichier illisible est déplacé plutôt qu'écrasé à la prochaine sauvegarde.
            Path aside = file.resolveSibling(file.getFileName() + ".corrompu-" + LocalDateTime.now().format(STAMP));
            ElveLio.LOGGER.error("{} est illisible ({}) : mis de côté en {}.",
                    file.getFileName(), ex.getMessage(), aside.getFileName());
            try {
                Files.move(file, aside, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException moveEx) {
                // A failed move is only logged. The file stays where it is, and null is still
                // returned.
                ElveLio.LOGGER.error("Impossible de mettre {} de côté : {}", file.getFileName(), moveEx.getMessage());
            }
            return null;
        }
    }

    private static Path backup(Path file) {
        // For example, players.dat becomes players.dat_old.
        return file.resolveSibling(file.getFileName() + "_old");
    }
}
