// Plain stand-in for the game (net.minecraft.world.level.block.TntBlock), not the real thing.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.level.Level;

public class TntBlock extends Block {
    public TntBlock(Properties properties) {
        super(properties);
    }

    /** Puts a primed TNT at pos (the block itself is removed by the caller). */
    public static boolean prime(Level level, BlockPos pos) {
        if (level.isClientSide()) return false;
        PrimedTnt tnt = new PrimedTnt(EntityType.TNT, level);
        tnt.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        level.addFreshEntity(tnt);
        return true;
    }
}
