package com.elvelio.client.mixin;

import com.elvelio.client.place.ContinuousPlaceState;
import com.elvelio.client.place.UseDelayAccess;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Plane-locked stroke: ray ↔ plane aiming and the fast cadence. */
@Mixin(Minecraft.class)
public class ContinuousPlaceMixin implements UseDelayAccess {
    @Shadow private int rightClickDelay;
    @Shadow @Nullable public LocalPlayer player;
    @Shadow @Nullable public HitResult hitResult;
    @Shadow @Final public Options options;

    @Override
    public void elvelio$resetUseDelay() {
        // Lets code outside this class drop the right-click cooldown at once.
        this.rightClickDelay = 0;
    }

    /**
     * While a stroke is locked, the hitResult is replaced by the hit on the
     * stroke plane; otherwise the preview is cleared.
     */
    @Inject(method = "pick", at = @At("RETURN"))
    private void elvelio$aimAtPlaneCell(CallbackInfo ci) {
        // Cleared on every pick without a lock so no stale preview stays on screen.
        if (!ContinuousPlaceState.locked()) {
            ContinuousPlaceState.clearPreview();
            return;
        }
        Minecraft client = (Minecraft) (Object) this;
        BlockHitResult planeHit = ContinuousPlaceState.planeHit(client);
        // With no plane hit, the vanilla hit result is kept.
        if (planeHit != null) {
            this.hitResult = planeHit;
        }
    }

    /**
     * Right-click while a stroke is locked:
     * - released use key or no player: the stroke ends;
     * - no block in either hand: the stroke ends;
     * - on a block hit with nothing armed yet: the use delay is reset and the
     *   vanilla use is cancelled.
     */
    @Inject(method = "startUseItem", at = @At("HEAD"), cancellable = true)
    private void elvelio$lockToStrokePlane(CallbackInfo ci) {
        if (!ContinuousPlaceState.locked()) return;
        LocalPlayer localPlayer = this.player;
        if (localPlayer == null || !this.options.keyUse.isDown()) {
            ContinuousPlaceState.end();
            return;
        }
        // While an item is in use, vanilla handling continues and the stroke stays locked.
        if (localPlayer.isUsingItem()) return;
        if (!(localPlayer.getMainHandItem().getItem() instanceof BlockItem)
                && !(localPlayer.getOffhandItem().getItem() instanceof BlockItem)) {
            ContinuousPlaceState.end();
            return;
        }
        // Off a block, vanilla use runs and the stroke is kept.
        if (!(this.hitResult instanceof BlockHitResult hit)
                || hit.getType() != HitResult.Type.BLOCK) {
            return;
        }
        // With nothing armed this call places nothing. The zeroed delay lets the next tick try
        // again with no cooldown. Once armed, vanilla use goes ahead.
        if (ContinuousPlaceState.armedHit() == null) {                      // start stroke
            this.rightClickDelay = 0;
            ci.cancel();
        }
    }
}
