// Plain stand-in for the game (net.minecraft.world.effect.MobEffect), not the real thing.
package net.minecraft.world.effect;

import net.minecraft.network.chat.Component;

/** A status effect kind; its name is the translation of its description id. */
public class MobEffect {
    private final String descriptionId;

    public MobEffect(String descriptionId) {
        this.descriptionId = descriptionId;
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    public Component getDisplayName() {
        return Component.translatable(descriptionId);
    }
}
