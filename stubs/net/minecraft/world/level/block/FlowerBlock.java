// Plain stand-in for the game (net.minecraft.world.level.block.FlowerBlock), not the real thing.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.component.SuspiciousStewEffects;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class FlowerBlock extends Block implements SuspiciousEffectHolder {
    private final SuspiciousStewEffects effects;

    public FlowerBlock(SuspiciousStewEffects effects, Properties properties) {
        super(properties);
        this.effects = effects;
    }

    /** A flower stands on dirt, grass or farmland. */
    @Override
    protected boolean canSurvive(BlockState state, Level level, BlockPos pos) {
        BlockState below = level.getBlockState(pos.below());
        // The game takes any dirt-tagged block or farmland; only these four count here.
        return below.is(Blocks.GRASS_BLOCK) || below.is(Blocks.DIRT) || below.is(Blocks.COARSE_DIRT) || below.is(Blocks.FARMLAND);
    }

    @Override
    public SuspiciousStewEffects getSuspiciousEffects() {
        return effects;
    }
}
