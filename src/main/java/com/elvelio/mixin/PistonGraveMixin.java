/*
 * Makes a piston push fail when any block it would destroy is registered as a grave in GraveStore
 * for the level's dimension. It runs after vanilla resolves the push, overrides only a successful
 * resolve, and reads the destroy list that the resolve call filled.
 */
package com.elvelio.mixin;

import com.elvelio.grave.GraveStore;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.piston.PistonStructureResolver;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Le piston échoue s'il devait détruire un bloc de tombe. */
@Mixin(PistonStructureResolver.class)
public abstract class PistonGraveMixin {

	@Shadow @Final private Level level;
	@Shadow @Final private List<BlockPos> toDestroy;

	@Inject(method = "resolve", at = @At("RETURN"), cancellable = true)
	private void elvelio$graveBlocksPiston(CallbackInfoReturnable<Boolean> cir) {
		// Non-server levels are skipped, because the grave lookup needs a server dimension.
		if (!cir.getReturnValue() || !(level instanceof ServerLevel server) || toDestroy.isEmpty()) return;
		for (BlockPos pos : toDestroy) {
			if (GraveStore.get(server.dimension(), pos) != null) {
				cir.setReturnValue(false);
				return;
			}
		}
	}
}
