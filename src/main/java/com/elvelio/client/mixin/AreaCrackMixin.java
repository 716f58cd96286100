/*
 * When the client level receives break progress for the local player's own breaker ID, mirrors
 * that progress onto up to eight neighbouring blocks of the plane around the target, using fake
 * breakers with negative IDs. Neighbours come from ThreeByThreeLogic and are used only when the
 * held tool has the enchant enabled and the crosshair is on the same block. Unused slots are reset
 * with -1 so stale cracks disappear. The static elvelio$inside flag stops the mirrored calls from
 * re-entering this handler.
 */
package com.elvelio.client.mixin;

import com.elvelio.enchant.ThreeByThreeLogic;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Fake cracks on the blocks of the plane around the real target. */
@Mixin(ClientLevel.class)
public abstract class AreaCrackMixin {
    /** Negative breaker IDs for the neighbours, apart from real entity IDs. */
    private static final int FAKE_ID_BASE = -24256;
    private static final int NEIGHBORS = 8;
    /**
     * Re-entry guard: the loop below calls destroyBlockProgress on the same level, which would
     * otherwise run this injection again.
     */
    private static boolean elvelio$inside = false;

    @Inject(method = "destroyBlockProgress", at = @At("HEAD"))
    private void elvelio$crackNeighbors(int id, BlockPos pos, int progress, CallbackInfo ci) {
        if (elvelio$inside) return;
        Minecraft client = Minecraft.getInstance();
        LocalPlayer player = client.player;
        ClientLevel level = (ClientLevel) (Object) this;
        // Only the local player's own crack is mirrored, and only in the level the client is
        // currently showing.
        if (player == null || id != player.getId() || client.level != level) return;

        elvelio$inside = true;
        try {
            // Progress outside 0..9 means breaking stopped or ended, so the target list is empty
            // and every fake slot is cleared.
            List<BlockPos> targets = progress < 0 || progress >= 10
                    ? List.of()
                    : elvelio$targets(client, level, player, pos);
            // Fake IDs are FAKE_ID_BASE - i, so slot 0 uses -24256 and slot 7 uses -24263; the
            // same slot index always reuses the same ID.
            for (int i = 0; i < NEIGHBORS; i++) {
                if (i < targets.size()) {
                    level.destroyBlockProgress(FAKE_ID_BASE - i, targets.get(i), progress);
                } else {
                    // Progress -1 with that ID removes whatever crack the slot had drawn,
                    // whichever block it was on.
                    level.destroyBlockProgress(FAKE_ID_BASE - i, pos, -1); // clean up
                }
            }
        } finally {
            elvelio$inside = false;
        }
    }

    private static List<BlockPos> elvelio$targets(Minecraft client, ClientLevel level, LocalPlayer player, BlockPos center) {
        ItemStack tool = player.getMainHandItem();
        // The hit face defines the plane, so the crosshair must be a block hit on this same center
        // block; otherwise no neighbour is cracked.
        if (!ThreeByThreeLogic.hasEnchant(level, tool) || !ThreeByThreeLogic.isEnabled(tool)
                || !(client.hitResult instanceof BlockHitResult hit)
                || hit.getType() != HitResult.Type.BLOCK
                || !hit.getBlockPos().equals(center)) {
            return List.of();
        }
        BlockState centerState = level.getBlockState(center);
        List<BlockPos> targets = new ArrayList<>(NEIGHBORS);
        for (BlockPos pos : ThreeByThreeLogic.plane(center, hit.getDirection())) {
            // Each neighbour is checked against the center block's state and the tool, so only
            // blocks that would break along with the center show a crack.
            if (ThreeByThreeLogic.canBreak(centerState, level.getBlockState(pos), level, pos, tool)) {
                targets.add(pos);
            }
        }
        return targets;
    }
}
