/*
 * Lets ThreeByThreeLogic change how fast a block state is mined. After vanilla computes the
 * destroy progress, the state, that progress, the player, the getter and the position go to
 * areaProgress, and its value replaces vanilla's.
 */
package com.elvelio.mixin;

import com.elvelio.enchant.ThreeByThreeLogic;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Ajuste la vitesse de minage selon ThreeByThreeLogic (enchant 3x3). */
@Mixin(BlockBehaviour.BlockStateBase.class)
public abstract class ThreeByThreeSpeedMixin {

	@Inject(method = "getDestroyProgress", at = @At("RETURN"), cancellable = true)
	private void elvelio$areaSpeed(Player player, BlockGetter getter, BlockPos pos,
			CallbackInfoReturnable<Float> cir) {
		float progress = cir.getReturnValueF();
		float area = ThreeByThreeLogic.areaProgress(
				(BlockState) (Object) this, progress, player, getter, pos);
		// The return value is overwritten only when areaProgress gives a different number.
		if (area != progress) cir.setReturnValue(area);
	}
}
