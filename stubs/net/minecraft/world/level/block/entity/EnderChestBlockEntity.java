// Plain stand-in for the game (net.minecraft.world.level.block.entity.EnderChestBlockEntity), not the real thing.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** An ender chest: its items are the player's (PlayerEnderChestContainer), not the block's. */
public class EnderChestBlockEntity extends BlockEntity {
    public EnderChestBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.ENDER_CHEST, pos, state);
    }
}
