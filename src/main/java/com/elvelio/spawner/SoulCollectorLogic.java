/*
 * Listens for block breaks and gives the breaker a soul when a server player holding COLLECTEUR in
 * the main hand breaks a mob spawner. The spawner's display entity supplies the mob type, and that
 * type's registry id names the single soul placed into the inventory.
 */
package com.elvelio.spawner;

import com.elvelio.registry.ModItems;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;

/** Collecteur des âmes : casser un spawner à monstres avec lui donne l'âme de son monstre. */
public final class SoulCollectorLogic {

    private SoulCollectorLogic() {
    }

    public static void register() {
        PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, blockEntity) -> {
            if (!(world instanceof ServerLevel level) || !(player instanceof ServerPlayer sp)) return;
            if (!sp.getMainHandItem().is(ModItems.COLLECTEUR)) return;
            if (!(blockEntity instanceof SpawnerBlockEntity spawner)) return;
            // A null display entity gives nothing, so a spawner without a mob yields no soul.
            Entity mob = spawner.getSpawner().getOrCreateDisplayEntity(level, pos);
            if (mob == null) return;
            String id = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).toString();
            sp.getInventory().placeItemBackInInventory(Souls.soul(id, 1), Prediction.SERVER_ONLY);
        });
    }
}
