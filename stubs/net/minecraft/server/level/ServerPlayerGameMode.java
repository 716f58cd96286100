// Plain stand-in for the game (net.minecraft.server.level.ServerPlayerGameMode), not the real thing.
package net.minecraft.server.level;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** How a server player acts on blocks. */
public class ServerPlayerGameMode {
    private final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /**
     * Breaks a block as the player: PlayerBlockBreakEvents.BEFORE may cancel; the block is told, it goes,
     * outside creative its drops fall (when the player has the correct tool for it) and the held tool
     * wears by one; then AFTER runs.
     */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return false;
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (!PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(level, player, pos, state, blockEntity)) {
            return false;
        }
        state.getBlock().playerWillDestroy(level, pos, state, player);
        level.removeBlock(pos, false);
        if (!player.hasInfiniteMaterials()) {
            ItemStack tool = player.getMainHandItem();
            if (player.hasCorrectToolForDrops(state)) {
                for (ItemStack drop : Block.getDrops(state, level, pos, blockEntity, player, tool)) {
                    Block.popResource(level, pos, drop);
                }
            }
            tool.hurtAndBreak(1, player, InteractionHand.MAIN_HAND);
        }
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(level, player, pos, state, blockEntity);
        return true;
    }

    /**
     * Uses the stack in {@code hand} on a block: Fabric's UseBlockCallback first; then, unless the
     * player sneaks with something in hand, the block's use with the item and (main hand, on PASS)
     * without it; then the item's useOn.
     */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand,
                                       BlockHitResult hit) {
        InteractionResult result = UseBlockCallback.EVENT.invoker().interact(player, level, hand, hit);
        if (result != InteractionResult.PASS) return result;
        BlockState state = level.getBlockState(hit.getBlockPos());
        boolean bypass = player.isSecondaryUseActive()
                && (!player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty());
        if (!bypass) {
            result = state.useItemOn(stack, level, player, hand, hit);
            if (result.consumesAction()) return result;
            if (result == InteractionResult.PASS && hand == InteractionHand.MAIN_HAND) {
                result = state.useWithoutItem(level, player, hit);
                if (result.consumesAction()) return result;
            }
        }
        if (stack.isEmpty()) return InteractionResult.PASS;
        return stack.getItem().useOn(new UseOnContext(player, hand, hit));
    }

    /** Uses the stack in {@code hand} in the air: Fabric's UseItemCallback first, then the item's use. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        InteractionResult result = UseItemCallback.EVENT.invoker().interact(player, level, hand);
        if (result != InteractionResult.PASS || stack.isEmpty()) return result;
        return stack.getItem().use(level, player, hand);
    }
}
