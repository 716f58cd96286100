/*
 * Runs after vanilla picks a chest's placement state and rewrites it so the chest faces back
 * toward the player and pairs with an adjacent single chest facing the same way. Vanilla's result
 * is kept when it is already a double chest with that facing.
 */
package com.elvelio.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Poser deux coffres côte à côte les réunit en gros coffre. */
@Mixin(ChestBlock.class)
public abstract class ChestAutoPairMixin {

	@Inject(method = "getStateForPlacement", at = @At("RETURN"), cancellable = true)
	private void elvelio$autoPair(BlockPlaceContext ctx, CallbackInfoReturnable<BlockState> cir) {
		BlockState placed = cir.getReturnValue();
		// A null state means vanilla refused the placement, and it stays refused.
		if (placed == null) return;
		Direction wanted = ctx.getHorizontalDirection().getOpposite();
		if (placed.getValue(ChestBlock.TYPE) != ChestType.SINGLE
				&& placed.getValue(ChestBlock.FACING) == wanted) return;

		ChestBlock self = (ChestBlock) (Object) this;
		Level level = ctx.getLevel();
		BlockPos pos = ctx.getClickedPos();
		// On ne se réunit qu'à un coffre simple orienté dans le même sens.
		ChestType type = ChestType.SINGLE;
		for (Direction side : new Direction[] {wanted.getClockWise(), wanted.getCounterClockWise()}) {
			BlockState neighbor = level.getBlockState(pos.relative(side));
			if (self.chestCanConnectTo(neighbor)
					&& neighbor.getValue(ChestBlock.TYPE) == ChestType.SINGLE
					&& neighbor.getValue(ChestBlock.FACING) == wanted) {
				// With wanted NORTH, a match on the clockwise side (EAST) gives LEFT and a match
				// on the other side (WEST) gives RIGHT; the clockwise side is tried first, so it
				// wins when both match.
				type = (side == wanted.getClockWise()) ? ChestType.LEFT : ChestType.RIGHT;
				break;
			}
		}
		cir.setReturnValue(placed.setValue(ChestBlock.FACING, wanted).setValue(ChestBlock.TYPE, type));
	}
}
