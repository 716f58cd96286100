package com.elvelio.client.mixin;

import com.elvelio.client.zoom.ZoomClient;

import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Zoom: while the zoom key is held, the field of view is divided by {@link ZoomClient#FACTOR}. */
@Mixin(GameRenderer.class)
public abstract class ZoomFovMixin {
    @Inject(method = "getFov", at = @At("RETURN"), cancellable = true)
    private void elvelio$zoom(CallbackInfoReturnable<Float> cir) {
        if (ZoomClient.active()) cir.setReturnValue(cir.getReturnValueF() / ZoomClient.FACTOR);
    }
}
