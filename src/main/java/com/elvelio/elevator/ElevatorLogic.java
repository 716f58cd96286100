package com.elvelio.elevator;

import com.elvelio.registry.ModBlocks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Serveur : détecte accroupi/saut sur la case de l'élévateur et téléporte au palier voulu. */
public final class ElevatorLogic {
    private static final int MAX_DISTANCE = 10;      // blocs maximum entre deux paliers
    private static final int COOLDOWN_TICKS = 8;     // anti-rebond entre deux montées/descentes
    private static final int IDLE_RETRY_TICKS = 4;   // aucun palier libre : nouvel essai plus tard

    /**
     * Ticks left before the next single step. Only handle() decrements it, by one per tick. The
     * entry is removed on disconnect.
     */
    private static final Map<UUID, Integer> cooldown = new HashMap<>();

    // Double tap rapide = remontée/descente immédiate au palier le plus éloigné.
    private static final int DOUBLE_TAP_TICKS = 8;
    /**
     * Key state from the previous tick. A tap counts only on a released-to-pressed edge, so
     * holding a key is never a double tap.
     */
    private static final Map<UUID, Boolean> prevJump = new HashMap<>();
    private static final Map<UUID, Boolean> prevShift = new HashMap<>();
    private static final Map<UUID, Integer> jumpTap = new HashMap<>();
    private static final Map<UUID, Integer> shiftTap = new HashMap<>();

    // Annonce d'étage au pied posé sur un élévateur — mémoire en RAM.
    private static final Map<UUID, BlockPos> lastFeet = new HashMap<>();
    private static final Map<UUID, Boolean> wasOnElevator = new HashMap<>();

    private ElevatorLogic() {}

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(ElevatorLogic::tick);
        // Clears every per-player map, so the maps do not grow with each player who has ever
        // joined. A reconnecting player starts with no cooldown or tap history.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            UUID id = handler.player.getUUID();
            cooldown.remove(id);
            lastFeet.remove(id);
            wasOnElevator.remove(id);
            prevJump.remove(id);
            prevShift.remove(id);
            jumpTap.remove(id);
            shiftTap.remove(id);
        });
    }

    public static void tick(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            handle(player);
        }
    }

    private static void handle(ServerPlayer player) {
        UUID id = player.getUUID();
        watchStepOn(player, id);
        // Runs every tick, even during a cooldown, so the edge tracking never misses a release. A
        // double tap on an elevator ignores the cooldown.
        int far = doubleTap(player, id);
        if (far != 0 && !player.getAbilities().flying) {
            ServerLevel level = player.level();
            BlockPos standingOn = player.blockPosition().below();
            if (level.getBlockState(standingOn).is(ModBlocks.ELEVATOR)) {
                BlockPos target = farthest(level, player, standingOn, far);
                if (target != null) {
                    teleport(player, level, target);
                    cooldown.put(id, COOLDOWN_TICKS);
                }
                // Also returns when no farther floor exists, so the second press of the double tap
                // does not also trigger a one-floor step.
                return;   // plafond/sol atteint : on ne fait rien (pas de cooldown, pas de bruit)
            }
        }
        // After a move sets 8, the next eight ticks each decrement and return. A single step is
        // possible again on the ninth tick.
        int cd = cooldown.getOrDefault(id, 0);
        if (cd > 0) {
            cooldown.put(id, cd - 1);
            return;
        }
        int dir = direction(player);
        if (dir == 0) {
            return;
        }
        ServerLevel level = player.level();
        BlockPos standingOn = player.blockPosition().below();   // dalle marchable sous les pieds
        if (!level.getBlockState(standingOn).is(ModBlocks.ELEVATOR)) {
            return;
        }
        BlockPos target = find(level, player, standingOn, dir);
        if (target != null) {
            teleport(player, level, target);
            cooldown.put(id, COOLDOWN_TICKS);
        } else {
            // Holding a key with no reachable floor rescans only every few ticks, not on every
            // tick.
            cooldown.put(id, IDLE_RETRY_TICKS);
        }
    }

    /** Annonce l'étage quand le joueur pose le pied sur un élévateur (ex. après téléportation).
     *  La dalle considérée est celle SOUS les pieds. */
    private static void watchStepOn(ServerPlayer player, UUID id) {
        BlockPos feet = player.blockPosition().below();
        // Only a change of the block under the feet is looked at. Moving within one block does
        // nothing.
        if (feet.equals(lastFeet.get(id))) {
            return;   // pied inchangé
        }
        // Airborne positions are not recorded. Jumping in place and landing on the same block
        // therefore does not announce the floor again.
        if (player.getAbilities().flying || !player.onGround()) {
            return;   // ne pas noter pendant une phase de vol intermédiaire
        }
        lastFeet.put(id, feet);
        ServerLevel level = player.level();
        boolean on = level.getBlockState(feet).is(ModBlocks.ELEVATOR);
        boolean before = wasOnElevator.getOrDefault(id, false);
        wasOnElevator.put(id, on);
        // Announces only when stepping from a non-elevator block onto one. After a teleport, the
        // floor was already shown and the previous block was an elevator, so it is not shown
        // twice.
        if (on && !before) {
            showFloor(level, player, feet);
        }
    }

    private static int direction(ServerPlayer player) {
        if (player.getAbilities().flying) {
            return 0;   // en vol : pas de téléport
        }
        // Sneaking wins when both keys are held.
        if (player.isShiftKeyDown()) {
            return -1;
        }
        // Saut lu depuis la dernière entrée client.
        return player.getLastClientInput().jump() ? 1 : 0;
    }

    /** Double tap vif : 1 = monter au palier le plus éloigné, -1 = descendre, 0 = rien.
     *  Descendre en premier quand les deux touches sont doublées ensemble. */
    private static int doubleTap(ServerPlayer player, UUID id) {
        boolean jump = player.getLastClientInput().jump();
        boolean shift = player.getLastClientInput().shift();
        boolean jumpPressed = jump && !prevJump.getOrDefault(id, false);
        boolean shiftPressed = shift && !prevShift.getOrDefault(id, false);
        prevJump.put(id, jump);
        prevShift.put(id, shift);
        int now = player.tickCount;
        // Shift is checked first, so a tick that completes both double taps descends. The jump
        // press is still not recorded in that case.
        if (shiftPressed) {
            var last = shiftTap.put(id, now);
            // With presses at ticks 100 and 108 it fires; at 100 and 109 it does not. Removing the
            // entry stops a third quick press from counting as a second double tap.
            if (last != null && now - last <= DOUBLE_TAP_TICKS) {
                shiftTap.remove(id);
                return -1;
            }
        }
        if (jumpPressed) {
            var last = jumpTap.put(id, now);
            if (last != null && now - last <= DOUBLE_TAP_TICKS) {
                jumpTap.remove(id);
                return 1;
            }
        }
        return 0;
    }

    /** Premier palier libre en partant de la case sous les pieds (jusqu'à MAX_DISTANCE). */
    private static BlockPos find(ServerLevel level, ServerPlayer player, BlockPos from, int dir) {
        for (int d = 1; d <= MAX_DISTANCE; d++) {
            // Only 1 to MAX_DISTANCE blocks away are scanned. An elevator 11 blocks away is never
            // reached from here.
            BlockPos p = from.offset(0, dir * d, 0);
            if (level.getBlockState(p).is(ModBlocks.ELEVATOR) && canStand(level, player, p)) {
                return p;
            }
        }
        return null;
    }

    /** Double tap : le palier le plus éloigné atteignable dans la direction, chaînage de `find`.
     *  Le nombre d'étages parcourus est plafonné. */
    private static final int MAX_FLOORS = 64;

    private static BlockPos farthest(ServerLevel level, ServerPlayer player, BlockPos from, int dir) {
        BlockPos last = null;
        BlockPos current = from;
        // Each hop covers at most MAX_DISTANCE blocks, so a double tap moves at most 64 × 10 = 640
        // blocks.
        for (int i = 0; i < MAX_FLOORS; i++) {
            BlockPos next = find(level, player, current, dir);
            if (next == null) {
                break;
            }
            last = next;
            current = next;
        }
        return last;
    }

    private static boolean canStand(ServerLevel level, ServerPlayer player, BlockPos elevator) {
        // The standing box is placed at the player's current x/z on top of the elevator. A
        // crouching player is not sent where only a crouched pose fits.
        AABB box = player.getDimensions(Pose.STANDING)
                .makeBoundingBox(player.getX(), elevator.getY() + 1, player.getZ());
        return level.noBlockCollision(player, box);
    }

    private static void teleport(ServerPlayer player, ServerLevel level, BlockPos elevator) {
        double x = player.getX();
        double y = elevator.getY() + 1;
        double z = player.getZ();
        player.connection.teleport(x, y, z, player.getYRot(), player.getXRot());
        player.setDeltaMovement(Vec3.ZERO);
        // Clears momentum and fall distance, so descending does not deal fall damage on arrival.
        player.resetFallDistance();
        level.playSound(null, elevator, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.5F, 1.4F);
        showFloor(level, player, elevator);
    }

    /** Annonce « Étage i/N : nom » dans la barre d'action. */
    private static void showFloor(ServerLevel level, ServerPlayer player, BlockPos elevator) {
        // Counts only floors that find() accepts, so obstructed elevators are skipped. Example: 2
        // below and 1 above shows "Étage 3/4".
        int below = countFloors(level, player, elevator, -1);
        int above = countFloors(level, player, elevator, +1);
        String name = ElevatorNames.get(level, elevator);
        player.sendSystemMessage(Component.literal("Étage " + (below + 1) + "/" + (below + above + 1)
                + (name.isEmpty() ? "" : " : " + name)).withStyle(ChatFormatting.GOLD), true);
    }

    private static int countFloors(ServerLevel level, ServerPlayer player, BlockPos from, int dir) {
        int count = 0;
        BlockPos current = from;
        while (count < MAX_FLOORS) {
            BlockPos next = find(level, player, current, dir);
            if (next == null) {
                break;
            }
            count++;
            current = next;
        }
        return count;
    }
}
