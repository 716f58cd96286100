/*
 * Records the player's death message in DeathLog under the player's UUID as soon as die() starts,
 * reading it from the combat tracker before the rest of die() runs and can change the player's
 * state.
 */
package com.elvelio.mixin;

import com.elvelio.death.DeathLog;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Note le message de mort du joueur au début de die(). */
@Mixin(ServerPlayer.class)
public abstract class ServerPlayerDeathMessageMixin {

	@Inject(method = "die", at = @At("HEAD"))
	private void elvelio$captureDeathMessage(DamageSource source, CallbackInfo ci) {
		ServerPlayer self = (ServerPlayer) (Object) this;
		DeathLog.noteMessage(self.getUUID(), self.getCombatTracker().getDeathMessage());
	}
}
