/*
 * Gives each server player the MenuOrigin interface by recording the provider passed in and the
 * container id returned after each openMenu call that succeeds. The two getters only read those
 * fields.
 */
package com.elvelio.mixin;

import com.elvelio.util.MenuOrigin;

import java.util.OptionalInt;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Retient le dernier menu ouvert par le joueur et son identifiant. */
@Mixin(ServerPlayer.class)
public class ServerPlayerMenuOriginMixin implements MenuOrigin {

	@Unique
	private MenuProvider elvelio$provider;
	@Unique
	private int elvelio$menuId = -1;

	@Inject(method = "openMenu", at = @At("RETURN"))
	private void elvelio$rememberMenu(MenuProvider provider, CallbackInfoReturnable<OptionalInt> cir) {
		OptionalInt id = cir.getReturnValue();
		// A failed open returns an empty OptionalInt and leaves the previous provider and id in
		// place.
		if (id != null && id.isPresent()) {
			elvelio$provider = provider;
			elvelio$menuId = id.getAsInt();
		}
	}

	@Override
	public MenuProvider elvelio$lastMenuProvider() {
		return elvelio$provider;
	}

	@Override
	public int elvelio$lastMenuId() {
		return elvelio$menuId;
	}
}
