// Plain stand-in for the game (net.minecraft.world.item.BlockItem), not the real thing.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public Block getBlock() {
        return block;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        // Without a player this stub passes; the game's BlockItem still tries to place the block.
        if (player == null) return InteractionResult.PASS;
        BlockHitResult hit = new BlockHitResult(context.getClickLocation(), context.getClickedFace(),
                context.getClickedPos(), context.isInside());
        return place(new BlockPlaceContext(player, context.getHand(), context.getItemInHand(), hit));
    }

    /** Puts the block's placement state at the context's position and uses up one item. */
    public InteractionResult place(BlockPlaceContext context) {
        if (!context.canPlace()) return InteractionResult.FAIL;
        BlockState state = block.getStateForPlacement(context);
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        if (state == null || !state.canSurvive(level, pos)) return InteractionResult.FAIL;
        if (context.getPlayer() != null
                && !level.isUnobstructed(state, pos, CollisionContext.placementContext(context.getPlayer()))) {
            return InteractionResult.FAIL;
        }
        // The game also plays the place sound and applies the item's block-entity data; this stub
        // does neither.
        level.setBlockAndUpdate(pos, state);
        context.getItemInHand().consume(1, context.getPlayer());
        return InteractionResult.SUCCESS;
    }
}
