// Plain stand-in for the game (net.minecraft.client.multiplayer.ClientLevel), not the real thing.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * The client's copy of a level. In-process, a client level made over a server level reads that
 * level's blocks, block entities, time and registries (what the game sends over the wire); it
 * keeps the breaking progress shown on blocks itself.
 */
public class ClientLevel extends Level {
    private final Map<Integer, BlockProgress> destroying = new HashMap<>();
    private final TickRateManager tickRateManager = new TickRateManager();
    private final Level view;

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension);
        this.view = null;
    }

    public ClientLevel(Level view) {
        super(view.dimension());
        this.view = view;
    }

    /** The server level this client level shows, or null. */
    public Level view() {
        return view;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return view == null ? super.getBlockState(pos) : view.getBlockState(pos);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return view == null ? super.getBlockEntity(pos) : view.getBlockEntity(pos);
    }

    /** The entities the server level holds (the game sends them over the wire). */
    @Override
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        return view == null ? super.getEntitiesOfClass(type, box, filter) : view.getEntitiesOfClass(type, box, filter);
    }

    @Override
    public long getGameTime() {
        return view == null ? super.getGameTime() : view.getGameTime();
    }

    @Override
    public RegistryAccess registryAccess() {
        return view == null ? super.registryAccess() : view.registryAccess();
    }

    /** Shows breaker id's crack on pos at progress 0..9; any other progress removes it. */
    public void destroyBlockProgress(int id, BlockPos pos, int progress) {
        if (progress < 0 || progress >= 10) {
            destroying.remove(id);
        } else {
            destroying.put(id, new BlockProgress(pos, progress));
        }
    }

    /** The cracks shown, by breaker id. */
    public Map<Integer, BlockProgress> destroying() {
        return destroying;
    }

    public TickRateManager tickRateManager() {
        return tickRateManager;
    }

    public record BlockProgress(BlockPos pos, int progress) {
    }

    /** The level's tick rate, 20 per second unless changed. */
    public static class TickRateManager {
        private float tickrate = 20.0F;

        public float tickrate() {
            return tickrate;
        }

        public void setTickRate(float tickrate) {
            this.tickrate = tickrate;
        }
    }
}
