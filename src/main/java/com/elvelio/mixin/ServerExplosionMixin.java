package com.elvelio.mixin;

import com.elvelio.grave.GraveStore;
import com.elvelio.undo.BlastHistory;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ServerExplosion;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Les tombes sont exclues des blocs détruits par une explosion.
 *
 * <p>Les blocs qui vont être détruits sont enregistrés dans l'historique des explosions.
 */
@Mixin(ServerExplosion.class)
public abstract class ServerExplosionMixin {

	/**
	 * At HEAD the position list can still be edited, so any grave removed from it here is never
	 * destroyed.
	 */
	@Inject(method = "interactWithBlocks", at = @At("HEAD"))
	private void elvelio$protectGraves(List<BlockPos> positions, CallbackInfo ci) {
		ServerExplosion explosion = (ServerExplosion) (Object) this;
		ServerLevel level = explosion.level();

		// Les tombes ne cèdent pas.
		positions.removeIf(target -> GraveStore.get(level.dimension(), target) != null);

		// On note les blocs qui vont tomber, puis on valide l'enregistrement.
		BlastHistory.Recorder recorder = BlastHistory.start(level,
				explosion.getDirectSourceEntity(), BlockPos.containing(explosion.center()));
		// Recording after the removal keeps graves out of the history. States are read before the
		// blocks change.
		for (BlockPos pos : positions) {
			recorder.record(pos, level.getBlockState(pos));
		}
		// Commit runs even when no block is left to record.
		recorder.commit();
	}
}
