/*
 * Shows players that AfkManager marks as AFK in the tab list with a grey AFK prefix before their
 * white profile name.
 */
package com.elvelio.mixin;

import com.elvelio.afk.AfkManager;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Préfixe visible « AFK » dans le tab. */
@Mixin(ServerPlayer.class)
public abstract class ServerPlayerAfkTabMixin {

	/**
	 * Cancelling at the head replaces vanilla's tab display name for AFK players, so their entry
	 * shows the profile name instead of whatever vanilla would have returned; other players keep
	 * vanilla's result.
	 */
	@Inject(method = "getTabListDisplayName", at = @At("HEAD"), cancellable = true)
	private void elvelio$afkPrefix(CallbackInfoReturnable<Component> cir) {
		ServerPlayer self = (ServerPlayer) (Object) this;
		if (AfkManager.isAfk(self.getUUID())) {
			cir.setReturnValue(Component.literal("AFK ").withStyle(ChatFormatting.GRAY)
					.append(Component.literal(self.getGameProfile().name()).withStyle(ChatFormatting.WHITE)));
		}
	}
}
