package com.elvelio.enchant;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.phys.AABB;

/**
 * Enchantement « auto-pickup » : quand un bloc est cassé par un outil qui le
 * porte, les drops vont directement dans l'inventaire au lieu de tomber au sol.
 *
 *  • On capture, juste après la casse, les ItemEntity fraîchement spawnées près
 *    du bloc ({@link PlayerBlockBreakEvents#AFTER}), puis on les aspire dans
 *    l'inventaire via {@link ServerTickEvents#END_SERVER_TICK}.
 *  • Inventaire plein : le surplus reste au sol.
 */
public final class AutoPickupLogic {

    public static final ResourceKey<Enchantment> AUTO_PICKUP =
            ResourceKey.create(Registries.ENCHANTMENT,
                    Identifier.fromNamespaceAndPath("elvelio", "auto_pickup"));

    /** Casse en attente de capture de ses drops en fin de tick. */
    private record Pending(ServerLevel level, BlockPos pos, UUID player) {}

    /**
     * Shared by every level and player. Break events fill it, and each server tick empties it, so
     * an entry never outlives the tick it was added in.
     */
    private static final List<Pending> PENDING = new ArrayList<>();

    private AutoPickupLogic() {}

    public static void register() {
        // 1) Après la casse serveur : si l'outil porte auto_pickup, on note le bloc.
        PlayerBlockBreakEvents.AFTER.register(
                (world, player, pos, state, blockEntity) -> {
                    if (!(world instanceof ServerLevel level)) return;
                    if (!(player instanceof ServerPlayer sp)) return;
                    if (has(level, sp.getMainHandItem())) {
                        // The position is copied with immutable() so the stored entry cannot
                        // change if the caller reuses a mutable position.
                        PENDING.add(new Pending(level, pos.immutable(), sp.getUUID()));
                    }
                });

        // 2) Fin de tick : on aspire les ItemEntity des drops dans l'inventaire.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (PENDING.isEmpty()) return;
            for (Pending p : PENDING) {
                ServerPlayer sp = server.getPlayerList().getPlayer(p.player());
                // A player who has left is skipped. The entry is still dropped by the clear below,
                // and the drops stay on the ground.
                if (sp == null) continue; // joueur déconnecté
                // The block's 1×1×1 box grown by 2 on every side gives a 5×5×5 cube centred on the
                // broken block.
                AABB box = new AABB(p.pos()).inflate(2.0);
                for (ItemEntity item : p.level().getEntitiesOfClass(ItemEntity.class, box)) {
                    // Only entities aged 3 ticks or less are taken, so older items already lying
                    // nearby stay where they are.
                    if (!item.isAlive() || item.getAge() > 3) continue;
                    ItemStack stack = item.getItem();
                    if (sp.getInventory().add(stack)) {
                        item.discard();   // ramassé → retiré du monde
                    } else {
                        // The stack belongs to the entity and add() takes items out of it, so the
                        // remaining count is written back to the entity.
                        item.setItem(stack); // inventaire plein → reste au sol
                    }
                }
            }
            // Cleared after every pass, so each break is handled at most once.
            PENDING.clear();
        });
    }

    public static boolean has(ServerLevel level, ItemStack tool) {
        // Returns false, never throws, when the tool is empty or the enchantment is not in the
        // level's registry.
        if (tool.isEmpty()) return false;
        Optional<Holder.Reference<Enchantment>> holder = level.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT).get(AUTO_PICKUP);
        return holder.isPresent() && EnchantmentHelper.getItemEnchantmentLevel(holder.get(), tool) > 0;
    }
}
