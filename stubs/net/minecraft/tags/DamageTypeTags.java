// Plain stand-in for the game (net.minecraft.tags.DamageTypeTags), not the real thing.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.damagesource.DamageType;

public final class DamageTypeTags {
    public static final TagKey<DamageType> BYPASSES_INVULNERABILITY =
            TagKey.create(Registries.DAMAGE_TYPE, Identifier.withDefaultNamespace("bypasses_invulnerability"));

    private DamageTypeTags() {
    }
}
