// Plain stand-in for Fabric (net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents), not the real thing.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

/** A player breaks a block: BEFORE may cancel (first false wins), AFTER follows the break. */
public final class PlayerBlockBreakEvents {
    public static final Event<Before> BEFORE = new Event<>(list -> (level, player, pos, state, blockEntity) -> {
        for (Before l : list) {
            if (!l.beforeBlockBreak(level, player, pos, state, blockEntity)) return false;
        }
        return true;
    });
    public static final Event<After> AFTER = new Event<>(list -> (level, player, pos, state, blockEntity) -> {
        for (After l : list) l.afterBlockBreak(level, player, pos, state, blockEntity);
    });

    /**
     * Fabric also has a CANCELED event that runs when a BEFORE listener stops the break; this stub
     * has none, so a cancelled break reaches no listener.
     */
    private PlayerBlockBreakEvents() {
    }

    @FunctionalInterface
    public interface Before {
        boolean beforeBlockBreak(Level level, Player player, BlockPos pos, BlockState state,
                @Nullable BlockEntity blockEntity);
    }

    @FunctionalInterface
    public interface After {
        void afterBlockBreak(Level level, Player player, BlockPos pos, BlockState state,
                @Nullable BlockEntity blockEntity);
    }
}
