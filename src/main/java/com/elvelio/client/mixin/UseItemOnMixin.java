/*
 * Records where a block item would land when useItemOn starts, and once the call returns hands
 * that position, clicked face and click height to ContinuousPlaceState. That happens only if the
 * use consumed the action and the use key is still held. The pending fields carry data from the
 * HEAD injection to the RETURN one within one call.
 */
package com.elvelio.client.mixin;

import com.elvelio.client.place.ContinuousPlaceState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MultiPlayerGameMode.class)
public class UseItemOnMixin {
	@Unique
	@Nullable
	private BlockPos elvelio$pendingTarget;
	@Unique
	@Nullable
	private Direction elvelio$pendingFace;
	@Unique
	private double elvelio$pendingClickY;

	@Inject(method = "useItemOn", at = @At("HEAD"))
	private void elvelio$capturePlacement(LocalPlayer player, InteractionHand hand, BlockHitResult hitResult, CallbackInfoReturnable<InteractionResult> cir) {
		// Cleared first so a non-block use cannot leave an earlier target to be reported.
		elvelio$pendingTarget = null;

		ItemStack stack = player.getItemInHand(hand);

		if (!(stack.getItem() instanceof BlockItem)) {
			return;
		}

		// Resolves the position the block would occupy, which can be the neighbor across the
		// clicked face rather than the hit block.
		elvelio$pendingTarget = new BlockPlaceContext(player, hand, stack, hitResult).getClickedPos();
		elvelio$pendingFace = hitResult.getDirection();
		// Height of the click relative to the target's base, for example hit y 64.75 on target y
		// 64 gives 0.75.
		elvelio$pendingClickY = hitResult.getLocation().y - elvelio$pendingTarget.getY();
	}

	@Inject(method = "useItemOn", at = @At("RETURN"))
	private void elvelio$armStroke(LocalPlayer player, InteractionHand hand, BlockHitResult hitResult, CallbackInfoReturnable<InteractionResult> cir) {
		BlockPos target = elvelio$pendingTarget;
		// Cleared before any check so the next call starts clean even after an early return.
		elvelio$pendingTarget = null;

		if (target == null) {
			return;
		}

		if (!cir.getReturnValue().consumesAction() || !Minecraft.getInstance().options.keyUse.isDown()) {
			return;
		}

		ContinuousPlaceState.onPlaced(target, elvelio$pendingFace, elvelio$pendingClickY);
	}
}
