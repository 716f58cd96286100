package com.elvelio.client.mixin;

import com.elvelio.enchant.ThreeByThreeLogic;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Bypasses the breaking cooldown when the previous block broke with the enchant. */
@Mixin(MultiPlayerGameMode.class)
public abstract class AreaNoDelayMixin {
    @Shadow @Final private Minecraft minecraft;
    @Shadow private int destroyDelay;
    @Shadow private boolean isDestroying;
    /**
     * Shadow stub; its body never runs.
     */
    @Shadow private boolean sameDestroyTarget(BlockPos pos) { throw new AssertionError(); }

    /**
     * Set at the start of continueDestroyBlock, then read and cleared at its return.
     */
    @Unique private boolean elvelio$areaBreak;

    /**
     * Notes whether the block being mined this tick breaks the whole area.
     */
    @Inject(method = "continueDestroyBlock", at = @At("HEAD"))
    private void elvelio$checkArea(BlockPos pos, Direction direction, CallbackInfoReturnable<Boolean> cir) {
        // True only for a call that can finish the block: no delay left, still mining the same
        // target, not instabuild, and the enchant breaks the area.
        this.elvelio$areaBreak =
                this.destroyDelay == 0 && this.isDestroying && this.sameDestroyTarget(pos)
                && this.minecraft.player != null
                && !this.minecraft.player.getAbilities().instabuild
                && this.minecraft.level != null
                && ThreeByThreeLogic.breaksArea(this.minecraft.player, this.minecraft.level, pos);
    }

    @Inject(method = "continueDestroyBlock", at = @At("RETURN"))
    private void elvelio$noDelay(BlockPos pos, Direction direction, CallbackInfoReturnable<Boolean> cir) {
        // If the block broke this tick (destroying stopped and the delay was
        // set to 5): bring the delay to 0 for the next tick.
        if (this.elvelio$areaBreak && !this.isDestroying && this.destroyDelay == 5) {
            this.destroyDelay = 0;
        }
        // Cleared on every return so the flag never carries into a later call.
        this.elvelio$areaBreak = false;
    }
}
