package com.elvelio.enchant;

import com.elvelio.registry.ModComponents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Enchantement « 3×3 » :
 *  • écouté après chaque casse → casse les 8 voisins du plan ciblé ;
 *  • l'obsidienne (normale ou pleureuse) n'est cassée en zone que si le bloc
 *    central en est une ;
 *  • les voisins doivent convenir à l'outil tenu.
 *
 * La face visée est résolue au BEFORE par un raycast serveur. Sans face trouvée,
 * on retombe sur l'axe de regard du joueur.
 */
public final class ThreeByThreeLogic {

    public static final ResourceKey<Enchantment> THREE_BY_THREE =
            ResourceKey.create(Registries.ENCHANTMENT,
                    Identifier.fromNamespaceAndPath("elvelio", "three_by_three"));

    /** Drapeau : une casse de zone est en cours — évite la récursion. */
    private static boolean processing = false;

    /** Face visée par le joueur, enregistrée au BEFORE et consommée au AFTER. */
    private static final Map<UUID, Direction> hitFace = new HashMap<>();

    private ThreeByThreeLogic() {}

    public static void register() {
        ThreeByThreeNet.register();

        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                hitFace.remove(handler.player.getUUID()));

        // BEFORE : enregistre la face visée pour le bon plan, tant que le bloc est encore là.
        PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, blockEntity) -> {
            if (!processing && world instanceof ServerLevel level && player instanceof ServerPlayer sp) {
                ItemStack held = sp.getMainHandItem();
                if (hasEnchant(level, held) && isEnabled(held)) {
                    // The raycast must run here, while the block still exists. In AFTER the block
                    // is gone and the ray would pass through it.
                    Direction face = raycastFace(level, sp, pos);
                    if (face != null) hitFace.put(sp.getUUID(), face);
                    else hitFace.remove(sp.getUUID());
                }
            }
            // Always returns true, so the break is never cancelled.
            return true;
        });

        // AFTER : casse les 8 voisins du plan enregistré.
        PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, blockEntity) -> {
            if (processing) return;
            if (!(world instanceof ServerLevel level)) return;
            if (!(player instanceof ServerPlayer sp)) return;
            ItemStack held = sp.getMainHandItem();
            if (!hasEnchant(level, held)) return;
            if (!isEnabled(held)) return;
            mine(level, sp, held, pos, state);
        });

        // Clic droit : bascule 1×1 / 3×3.
        UseItemCallback.EVENT.register((player, world, hand) -> {
            if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
            if (!(world instanceof ServerLevel level)) return InteractionResult.PASS;
            if (!(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
            if (!hasEnchant(level, sp.getMainHandItem())) return InteractionResult.PASS;
            toggleMode(sp);
            // SUCCESS consumes the use, so the item's normal right-click action does not run while
            // it has the enchantment.
            return InteractionResult.SUCCESS;
        });
    }

    /** Mode de l'outil : 3×3 par défaut, 1×1 si TBT_OFF est posé. */
    public static boolean isEnabled(ItemStack tool) { return !tool.getOrDefault(ModComponents.TBT_OFF, false); }

    /** Mode verrouillé : TBT_LOCKED posé. */
    public static boolean isLocked(ItemStack tool) { return tool.getOrDefault(ModComponents.TBT_LOCKED, false); }

    /** Clic droit (main principale) : bascule simple ↔ 3×3 (refusé si verrouillé). */
    private static void toggleMode(ServerPlayer player) {
        ItemStack tool = player.getMainHandItem();
        // A locked tool changes nothing and sends no message.
        if (isLocked(tool)) return;
        // On ne stocke que « off » : 3×3 par défaut.
        setFlag(tool, ModComponents.TBT_OFF, isEnabled(tool));
        player.sendSystemMessage(
                Component.literal("⛏ Mode " + modeName(tool))
                        .withStyle(isEnabled(tool) ? ChatFormatting.GREEN : ChatFormatting.GRAY),
                true);
    }

    /** Reçu du réseau : verrouille / déverrouille le mode de l'outil tenu. */
    static void toggleLock(ServerPlayer player) {
        ItemStack tool = player.getMainHandItem();
        if (!(player.level() instanceof ServerLevel level) || !hasEnchant(level, tool)) return;
        boolean now = !isLocked(tool);
        setFlag(tool, ModComponents.TBT_LOCKED, now);
        player.sendSystemMessage(
                Component.literal(now
                        ? "🔒 Mode " + modeName(tool) + " bloqué"
                        : "🔓 Mode " + modeName(tool) + " débloqué")
                        .withStyle(now ? ChatFormatting.GOLD : ChatFormatting.GREEN),
                true);
    }

    private static void setFlag(ItemStack tool, DataComponentType<Boolean> type, boolean on) {
        // False removes the component instead of storing false, so a reset item carries the same
        // data as one never toggled.
        if (on) tool.set(type, true); else tool.remove(type);
    }

    private static String modeName(ItemStack tool) { return isEnabled(tool) ? "3×3" : "1×1"; }

    public static boolean hasEnchant(Level level, ItemStack tool) {
        if (tool.isEmpty()) return false;
        Optional<Holder.Reference<Enchantment>> holder = level.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT)
                .get(THREE_BY_THREE);
        return holder.isPresent() && EnchantmentHelper.getItemEnchantmentLevel(holder.get(), tool) > 0;
    }

    /** Casse le plan visé (face mémorisée), ou l'axe de regard en repli. */
    private static void mine(ServerLevel level, ServerPlayer player, ItemStack tool,
                             BlockPos center, BlockState centerState) {
        // The face is consumed once. It is null when BEFORE missed the target or was skipped, and
        // the look axis is then used.
        Direction face = hitFace.remove(player.getUUID());
        processing = true;
        try {
            for (BlockPos pos : plane(player, center, face)) {
                // Stops once the tool breaks and becomes empty, or once the main hand holds a
                // different stack. The comparison is by identity.
                if (tool.isEmpty() || player.getMainHandItem() != tool) return;
                BlockState st = level.getBlockState(pos);
                if (canBreak(centerState, st, level, pos, tool)) {
                    // Goes through the normal break path, so drops, tool damage and break events
                    // apply to each neighbour.
                    player.gameMode.destroyBlock(pos);
                }
            }
        } finally {
            // The flag is reset even if a break throws, otherwise every later area break would be
            // blocked.
            processing = false;
        }
    }

    /** Empêche la ré-entrée pendant le calcul de progression de zone. */
    private static final ThreadLocal<Boolean> IN_AREA = ThreadLocal.withInitial(() -> false);

    /** Facteur appliqué à la progression de minage de toute la zone. */
    private static final double AREA_SPEEDUP = 4.0;

    /**
     * Vrai si au moins un voisin du plan visé peut être cassé avec l'outil tenu.
     */
    public static boolean breaksArea(Player player, Level level, BlockPos pos) {
        ItemStack tool = player.getMainHandItem();
        if (!hasEnchant(level, tool) || !isEnabled(tool)) return false;
        BlockState center = level.getBlockState(pos);
        Direction face = raycastFace(level, player, pos);
        for (BlockPos p : plane(player, pos, face)) {
            if (canBreak(center, level.getBlockState(p), level, p, tool)) return true;
        }
        return false;
    }

    /** Progression de minage de la zone : T = 1/normal + Σ 1/p (voisins cassables), résultat AREA_SPEEDUP / T. */
    public static float areaProgress(BlockState state, float normal, Player player, BlockGetter level, BlockPos pos) {
        // Zero or negative progress, meaning unbreakable, is returned unchanged. This also avoids
        // dividing by zero below.
        if (normal <= 0.0f) return normal;
        if (player == null || IN_AREA.get()) return normal;
        if (!(level instanceof Level l)) return normal;
        ItemStack tool = player.getMainHandItem();
        if (!hasEnchant(l, tool) || !isEnabled(tool)) return normal;

        IN_AREA.set(true);
        try {
            // T is the total number of ticks. Example: a centre at 0.1 per tick plus two
            // neighbours at 0.05 gives 10+20+20 = 50, so 4/50 = 0.08 per tick, about 12.5 ticks
            // for the whole area.
            double T = 1.0 / normal;
            Direction face = raycastFace(l, player, pos);
            for (BlockPos p : plane(player, pos, face)) {
                BlockState st = l.getBlockState(p);
                if (!canBreak(state, st, l, p, tool)) continue;
                float a = st.getDestroyProgress(player, l, p);
                // Neighbours with no progress are left out, since 1/a would be infinite.
                if (a > 0.0f) T += 1.0 / a;
            }
            return (float) (AREA_SPEEDUP / T);
        } finally {
            IN_AREA.set(false);
        }
    }

    /** Critère commun : un voisin peut-il être cassé en zone avec cet outil. */
    public static boolean canBreak(BlockState center, BlockState st, Level level, BlockPos pos, ItemStack tool) {
        if (st.isAir() || !st.getFluidState().isEmpty()) return false;
        // A negative destroy speed marks an unbreakable block.
        if (st.getDestroySpeed(level, pos) < 0.0f) return false;       // bedrock / incassable
        if (st.hasBlockEntity()) return false;                          // blocs avec BlockEntity exclus

        // obsidienne : seulement si le bloc central en est une.
        if (isObsidian(st) && !isObsidian(center)) return false;

        // Pioche → blocs à pioche uniquement, hache → blocs à hache uniquement.
        if (tool.is(ItemTags.PICKAXES) && !st.is(BlockTags.MINEABLE_WITH_PICKAXE)) return false;
        // Tools in neither tag, such as shovels, rely only on the correct-tool check below.
        if (tool.is(ItemTags.AXES)     && !st.is(BlockTags.MINEABLE_WITH_AXE))     return false;
        // Blocks that do not require the correct tool pass with any tool.
        return tool.isCorrectToolForDrops(st) || !st.requiresCorrectToolForDrops();
    }

    private static boolean isObsidian(BlockState st) {
        return st.is(Blocks.OBSIDIAN) || st.is(Blocks.CRYING_OBSIDIAN);
    }

    /** Face visée via le raycast (origine, direction, distance = portée+1), null si le rayon ne touche pas {@code target}. */
    private static Direction raycastFace(Level level, Player player, BlockPos target) {
        Vec3 eye = player.getEyePosition();
        // One block of margin lets a target at the very edge of reach still be hit.
        double dist = player.blockInteractionRange() + 1.0;
        Vec3 end = eye.add(player.getViewVector(1f).scale(dist));
        BlockHitResult hit = level.clip(new ClipContext(eye, end,
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        // null when the ray hits nothing or hits a block other than the target.
        if (hit.getType() != HitResult.Type.BLOCK || !hit.getBlockPos().equals(target)) return null;
        return hit.getDirection();
    }

    /**
     * Les 8 voisins du plan ciblé : face connue ou, en repli,
     * axe de regard dominant du joueur.
     */
    private static List<BlockPos> plane(Player player, BlockPos c, Direction face) {
        if (face != null) return plane(c, face);
        Vec3 look = player.getLookAngle();
        // Ties go to Y. Looking mostly up or down mines the horizontal XZ plane, otherwise a
        // vertical plane facing the dominant horizontal axis.
        double ax = Math.abs(look.x), ay = Math.abs(look.y), az = Math.abs(look.z);
        return plane(c, (ay >= ax && ay >= az) ? Direction.Axis.Y
                : (ax >= az ? Direction.Axis.X : Direction.Axis.Z));
    }

    /** Les 8 voisins du plan visé (plan perpendiculaire à {@code face}). */
    public static List<BlockPos> plane(BlockPos c, Direction face) {
        return plane(c, face.getAxis());
    }

    private static List<BlockPos> plane(BlockPos c, Direction.Axis axis) {
        List<BlockPos> list = new ArrayList<>(8);
        // Always 8 positions in a fixed order, perpendicular to the axis, with the centre
        // excluded.
        switch (axis) {
            case Y -> { // XZ
                for (int dx = -1; dx <= 1; dx++)
                    for (int dz = -1; dz <= 1; dz++)
                        if (dx != 0 || dz != 0) list.add(c.offset(dx, 0, dz));
            }
            case X -> { // YZ
                for (int dy = -1; dy <= 1; dy++)
                    for (int dz = -1; dz <= 1; dz++)
                        if (dy != 0 || dz != 0) list.add(c.offset(0, dy, dz));
            }
            case Z -> { // XY
                for (int dx = -1; dx <= 1; dx++)
                    for (int dy = -1; dy <= 1; dy++)
                        if (dx != 0 || dy != 0) list.add(c.offset(dx, dy, 0));
            }
        }
        return list;
    }
}
