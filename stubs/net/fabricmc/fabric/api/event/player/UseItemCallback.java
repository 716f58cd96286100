// Plain stand-in for Fabric (net.fabricmc.fabric.api.event.player.UseItemCallback), not the real thing.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** A player uses the item in a hand. The first result other than PASS wins and stops the use. */
@FunctionalInterface
public interface UseItemCallback {
    Event<UseItemCallback> EVENT = new Event<>(list -> (player, level, hand) -> {
        for (UseItemCallback l : list) {
            InteractionResult result = l.interact(player, level, hand);
            if (result != InteractionResult.PASS) return result;
        }
        return InteractionResult.PASS;
    });

    InteractionResult interact(Player player, Level level, InteractionHand hand);
}
