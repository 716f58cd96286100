/*
 * Empty spawner whose SoulSpawnerBlockEntity stores souls and ticks only on the server. A soul
 * item used on the block passes its type to addSoul and loses one item when accepted. Breaking the
 * block pops every stored soul back as one item.
 */
package com.elvelio.spawner;

import com.elvelio.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/** Spawner vide : reçoit des âmes au clic droit et les rend quand on le casse. */
public class SoulSpawnerBlock extends Block implements EntityBlock {

    public SoulSpawnerBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SoulSpawnerBlockEntity(pos, state);
    }

    @Override
    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No client ticker; the type check protects the unchecked cast below.
        if (level.isClientSide() || type != ModBlockEntities.SOUL_SPAWNER) return null;
        return (BlockEntityTicker<T>) (BlockEntityTicker<SoulSpawnerBlockEntity>) SoulSpawnerBlockEntity::serverTick;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        String type = Souls.soulType(stack);
        // Items that carry no soul type get the block's normal item handling.
        if (type == null) return super.useItemOn(stack, state, level, pos, player, hand, hit);
        // The client returns SUCCESS without changing anything. Only the server calls addSoul, and
        // the item shrinks only if it returns true, so a refused soul stays in the hand.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof SoulSpawnerBlockEntity spawner
                && spawner.addSoul(type)) {
            // One soul per click, even from a larger stack.
            stack.shrink(1);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // An empty spawner drops nothing. Otherwise one item is built from the stored entity id
        // and count; for example 5 stored souls pop as Souls.soul(id, 5).
        if (level.getBlockEntity(pos) instanceof SoulSpawnerBlockEntity spawner && spawner.getSouls() > 0) {
            popResource(level, pos, Souls.soul(spawner.getEntityId(), spawner.getSouls()));
        }
        return super.playerWillDestroy(level, pos, state, player);
    }
}
