// Plain stand-in for Fabric (net.fabricmc.fabric.api.event.player.UseEntityCallback), not the real thing.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import org.jetbrains.annotations.Nullable;

/** A player uses an entity. The first result other than PASS wins and stops the use. */
@FunctionalInterface
public interface UseEntityCallback {
    Event<UseEntityCallback> EVENT = new Event<>(list -> (player, level, hand, entity, hit) -> {
        for (UseEntityCallback l : list) {
            InteractionResult result = l.interact(player, level, hand, entity, hit);
            if (result != InteractionResult.PASS) return result;
        }
        return InteractionResult.PASS;
    });

    InteractionResult interact(Player player, Level level, InteractionHand hand, Entity entity,
            @Nullable HitResult hit);
}
