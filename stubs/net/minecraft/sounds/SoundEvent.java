// Plain stand-in for the game (net.minecraft.sounds.SoundEvent), not the real thing.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

/** A sound by id; nothing is played. */
public record SoundEvent(Identifier location) {
}
