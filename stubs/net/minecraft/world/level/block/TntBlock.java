// Plain stand-in for the game (net.minecraft.world.level.block.TntBlock), not the real thing.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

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

    /** Flint and steel or a fire charge lights it: a primed TNT owned by the player. */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        if (!stack.is(Items.FLINT_AND_STEEL) && !stack.is(Items.FIRE_CHARGE)) {
            return super.useItemOn(stack, state, level, pos, player, hand, hit);
        }
        if (!level.isClientSide()) {
            level.addFreshEntity(new PrimedTnt(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, player));
        }
        level.removeBlock(pos, false);
        return InteractionResult.SUCCESS;
    }
}
