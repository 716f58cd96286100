package com.elvelio.tnt;

import com.elvelio.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.TntBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * TNT de puissance d'un palier : s'allume comme la TNT du jeu (briquet, boule de feu, redstone,
 * explosion) mais amorce une {@link PowerTntEntity} de son palier.
 */
public class PowerTntBlock extends TntBlock {

    /** Fuse of the game's primed TNT, in ticks. */
    private static final int FUSE = 80;

    private final TntTier tier;

    public PowerTntBlock(TntTier tier, Properties properties) {
        super(properties);
        this.tier = tier;
    }

    public TntTier tier() {
        return tier;
    }

    /** Le bloc du palier ({@code null} pour un palier absent de {@link ModBlocks#TNTS}). */
    @Nullable
    public static PowerTntBlock of(TntTier tier) {
        return (PowerTntBlock) ModBlocks.TNTS.get(tier);
    }

    private void ignite(Level level, BlockPos pos, int fuse, String igniterName) {
        level.removeBlock(pos, false);
        if (!level.isClientSide()) PowerTntEntity.prime(level, pos, tier, fuse, igniterName);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        if (!oldState.is(state.getBlock()) && level.hasNeighborSignal(pos)) ignite(level, pos, FUSE, "");
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock,
                                   @Nullable Orientation orientation, boolean movedByPiston) {
        if (level.hasNeighborSignal(pos)) ignite(level, pos, FUSE, "");
    }

    @Override
    public void wasExploded(ServerLevel level, BlockPos pos, Explosion explosion) {
        // As with the game's TNT, a blast lights it with a short, random fuse.
        PowerTntEntity.prime(level, pos, tier, FUSE / 8 + level.getRandom().nextInt(FUSE / 4));
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        if (!stack.is(Items.FLINT_AND_STEEL) && !stack.is(Items.FIRE_CHARGE)) {
            return super.useItemOn(stack, state, level, pos, player, hand, hit);
        }
        ignite(level, pos, FUSE, player.getName().getString());
        if (!player.isCreative()) {
            if (stack.is(Items.FLINT_AND_STEEL)) stack.hurtAndBreak(1, player, hand);
            else stack.consume(1, player);
        }
        return InteractionResult.SUCCESS;
    }
}
