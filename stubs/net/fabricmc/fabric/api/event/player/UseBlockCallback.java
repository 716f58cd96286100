// Plain stand-in for Fabric (net.fabricmc.fabric.api.event.player.UseBlockCallback), not the real thing.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

/** A player uses a block. The first result other than PASS wins and stops the use. */
@FunctionalInterface
public interface UseBlockCallback {
    Event<UseBlockCallback> EVENT = new Event<>(list -> (player, level, hand, hit) -> {
        for (UseBlockCallback l : list) {
            InteractionResult result = l.interact(player, level, hand, hit);
            if (result != InteractionResult.PASS) return result;
        }
        return InteractionResult.PASS;
    });

    InteractionResult interact(Player player, Level level, InteractionHand hand, BlockHitResult hit);
}
