// Plain stand-in for the game (net.minecraft.world.level.block.FlowerBlock), not the real thing.
package net.minecraft.world.level.block;

import net.minecraft.world.item.component.SuspiciousStewEffects;

public class FlowerBlock extends Block implements SuspiciousEffectHolder {
    private final SuspiciousStewEffects effects;

    public FlowerBlock(SuspiciousStewEffects effects, Properties properties) {
        super(properties);
        this.effects = effects;
    }

    @Override
    public SuspiciousStewEffects getSuspiciousEffects() {
        return effects;
    }
}
