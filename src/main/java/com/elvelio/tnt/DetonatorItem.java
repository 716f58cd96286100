package com.elvelio.tnt;

import com.elvelio.registry.ModComponents;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.TntBlock;

/**
 * Détonateur : clic droit sur une TNT l'ajoute à la liste ou l'en retire ; accroupi + clic droit
 * fait sauter toutes les TNT de la liste dans cette dimension, puis vide la liste.
 */
public class DetonatorItem extends Item {

    /** Fuse of the game's primed TNT, in ticks. */
    private static final int FUSE = 80;

    public DetonatorItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        // Sneaking passes, so the click reaches use() and fires the list.
        if (ctx.isSecondaryUseActive()) return InteractionResult.PASS;
        Level level = ctx.getLevel();
        BlockPos pos = ctx.getClickedPos();
        if (!(level.getBlockState(pos).getBlock() instanceof TntBlock)) return InteractionResult.PASS;
        if (!level.isClientSide()) {
            ItemStack stack = ctx.getItemInHand();
            String dimension = level.dimension().identifier().toString();
            stack.set(ModComponents.DETONATOR_TARGETS,
                    stack.getOrDefault(ModComponents.DETONATOR_TARGETS, DetonatorTargets.EMPTY).toggle(dimension, pos));
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (!player.isSecondaryUseActive()) return InteractionResult.PASS;
        if (level instanceof ServerLevel server) {
            ItemStack stack = player.getItemInHand(hand);
            DetonatorTargets targets = stack.getOrDefault(ModComponents.DETONATOR_TARGETS, DetonatorTargets.EMPTY);
            // Targets of another dimension stay stored until the player is there.
            if (!targets.dimension().equals(level.dimension().identifier().toString())) return InteractionResult.PASS;
            for (BlockPos pos : targets.positions()) {
                Block block = level.getBlockState(pos).getBlock();
                if (block instanceof PowerTntBlock power) {
                    level.removeBlock(pos, false);
                    PowerTntEntity.prime(server, pos, power.tier(), FUSE, player.getName().getString());
                } else if (block instanceof TntBlock) {
                    level.removeBlock(pos, false);
                    TntBlock.prime(level, pos);
                }
            }
            stack.set(ModComponents.DETONATOR_TARGETS, DetonatorTargets.EMPTY);
        }
        return InteractionResult.SUCCESS;
    }
}
