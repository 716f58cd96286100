package com.elvelio.client.place;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Shared state for continuous placing: while the use key is held, the line locks
 * onto the face of the first placement and keeps growing one block at a time
 * from the last placed block along that face.
 */
public final class ContinuousPlaceState {
    @Nullable
    private static Direction face;
    @Nullable
    private static BlockPos firstCell;
    @Nullable
    private static BlockPos lastTarget;
    /** Vertical aim point on the clicked block's side, 0..1 up from the floor. */
    private static double clickHeight = 0.5;

    @Nullable
    private static BlockHitResult armedHit;
    /** Ticks the use key must be held in a row before a line locks. */
    private static final int ARM_DELAY_TICKS = 10;
    /**
     * Reset to zero whenever the use key is released, so a quick click places normally and only a
     * held key can lock a line.
     */
    private static int heldTicks;

    /** The hit computed by the last {@link #planeHit} call, or {@code null}. */
    @Nullable
    public static BlockHitResult armedHit() {
        return armedHit;
    }

    public static boolean locked() {
        return face != null;
    }

    /**
     * Computes and stores this frame's synthetic hit while locked: the locked face,
     * clicked on the last placed block, or {@code null} when the next cell can't be placed.
     */
    @Nullable
    public static BlockHitResult planeHit(Minecraft client) {
        // Stored so that armedHit() returns this same hit for the rest of the frame, including
        // null when the next cell is blocked.
        armedHit = computeHit(client);
        return armedHit;
    }

    @Nullable
    private static BlockHitResult computeHit(Minecraft client) {
        var player = client.player;
        var first = firstCell;

        if (face == null || first == null || player == null || client.level == null) {
            return null;
        }

        // Each call extends by exactly one cell beyond the newest block, so the line grows one
        // block per successful placement.
        var support = lastTarget != null ? lastTarget : first;
        var cell = support.relative(face);

        if (!client.level.getBlockState(cell).canBeReplaced()) {
            return null;
        }

        // The block the new cell is placed against must still be there.
        if (client.level.getBlockState(support).isAir()) {
            return null;
        }

        // Only continue once the player looks along the line past the next cell.
        if (!cursorReached(player, cell, face)) {
            return null;
        }

        // Aim at the middle of the shared face; on side faces keep the locked click height.
        var location = Vec3.atCenterOf(cell)
                .lerp(Vec3.atCenterOf(support), 0.5);
        if (face.getAxis().isHorizontal()) {
            // With clickHeight 0.25 this aims at y 64.25, the same relative height as the first
            // click.
            location = new Vec3(location.x, cell.getY() + clickHeight, location.z);
        }

        return new BlockHitResult(location, face, support, false);
    }

    /**
     * Records a successful placement. The first one locks the face, starting cell
     * and click height, but only once the use key has been held long enough.
     */
    public static void onPlaced(BlockPos target, Direction placedFace, double clickY) {
        if (face == null) {
            if (heldTicks < ARM_DELAY_TICKS) {
                return;
            }

            face = placedFace;
            firstCell = target.immutable();
            // The clamp keeps the aim strictly inside the side face and off its edges; for
            // example, 1.0 becomes 0.95.
            clickHeight = Mth.clamp(clickY, 0.05, 0.95);
        }

        lastTarget = target.immutable();
        // Let the next block of the line follow without the vanilla use delay.
        ((UseDelayAccess) Minecraft.getInstance()).elvelio$resetUseDelay();
    }

    public static void clearPreview() {
        armedHit = null;
    }

    /**
     * heldTicks and clickHeight are left alone here: tickHeld resets the first, and the next lock
     * overwrites the second.
     */
    public static void end() {
        face = null;
        firstCell = null;
        lastTarget = null;
        armedHit = null;
    }

    /** Counts the ticks in a row the use key has been held. */
    public static void tickHeld(boolean held) {
        heldTicks = held ? heldTicks + 1 : 0;
    }

    /**
     * Whether the player's view ray, within interaction range, hits the corridor
     * that starts at {@code cell} and extends along {@code dir}.
     */
    private static boolean cursorReached(LocalPlayer player, BlockPos cell, Direction dir) {
        double range = player.blockInteractionRange();
        var eye = player.getEyePosition();
        var end = eye.add(player.getViewVector(1.0F).scale(range));
        // The box runs from the cell up to range blocks further along dir. For NORTH with range
        // 4.5, it spans from the cell's south edge to 4.5 blocks north of its north edge.
        var corridor = new AABB(cell)
                .expandTowards(
                        dir.getStepX() * range,
                        dir.getStepY() * range,
                        dir.getStepZ() * range
                );

        return corridor.clip(eye, end).isPresent();
    }

    private ContinuousPlaceState() {
    }

}
