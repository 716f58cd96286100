/*
 * Saved position holding a dimension id string, coordinates and rotation. It is captured from a
 * player with of, written and read with toTag and fromTag, and applied with teleport, which looks
 * up the dimension string again among the server's loaded levels.
 */
package com.elvelio.util;

import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** Position sauvegardée : dimension, coordonnées et orientation (homes, warps, /back, spawn). */
public record Loc(String dimensionId, double x, double y, double z, float yaw, float pitch) {

    /** Position et orientation actuelles du joueur. */
    public static Loc of(ServerPlayer player) {
        return new Loc(player.level().dimension().identifier().toString(),
                player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
    }

    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.putString("dim", dimensionId);
        tag.putDouble("x", x);
        tag.putDouble("y", y);
        tag.putDouble("z", z);
        tag.putFloat("yaw", yaw);
        tag.putFloat("pitch", pitch);
        return tag;
    }

    public static Loc fromTag(CompoundTag tag) {
        // Missing keys fall back to the overworld at 0, 0, 0 with zero yaw and pitch, so a partial
        // tag still loads.
        return new Loc(tag.getStringOr("dim", "minecraft:overworld"),
                tag.getDoubleOr("x", 0.0), tag.getDoubleOr("y", 0.0), tag.getDoubleOr("z", 0.0),
                tag.getFloatOr("yaw", 0.0f), tag.getFloatOr("pitch", 0.0f));
    }

    /** Téléporte le joueur ici ; {@code false} si la dimension n'existe plus sur le serveur. */
    public boolean teleport(ServerPlayer player) {
        // Matches each level by the same identifier string that of stores; if none matches, the
        // player is not moved.
        for (ServerLevel level : player.level().getServer().getAllLevels()) {
            if (level.dimension().identifier().toString().equals(dimensionId)) {
                // The empty relative set makes all coordinates and angles absolute.
                player.teleportTo(level, x, y, z, Set.of(), yaw, pitch, true);
                return true;
            }
        }
        return false;
    }
}
