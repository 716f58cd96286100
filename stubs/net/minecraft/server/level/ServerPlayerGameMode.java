// Plain stand-in for the game (net.minecraft.server.level.ServerPlayerGameMode), not the real thing.
package net.minecraft.server.level;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** How a server player acts on blocks. */
public class ServerPlayerGameMode {
    private final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /**
     * Breaks a block as the player: PlayerBlockBreakEvents.BEFORE may cancel; the block goes,
     * outside creative its drops fall and the held tool wears by one; then AFTER runs.
     */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return false;
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (!PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(level, player, pos, state, blockEntity)) {
            return false;
        }
        level.removeBlock(pos, false);
        if (!player.hasInfiniteMaterials()) {
            ItemStack tool = player.getMainHandItem();
            for (ItemStack drop : Block.getDrops(state, level, pos, blockEntity, player, tool)) {
                level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, drop));
            }
            tool.hurtAndBreak(1, player, InteractionHand.MAIN_HAND);
        }
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(level, player, pos, state, blockEntity);
        return true;
    }
}
