// Plain stand-in for the game (net.minecraft.world.item.component.SuspiciousStewEffects), not the real thing.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;

/** The effects a suspicious stew gives, each with its duration in ticks. */
public record SuspiciousStewEffects(List<Entry> effects) {
    public record Entry(Holder<MobEffect> effect, int duration) {
    }
}
