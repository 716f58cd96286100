// Plain stand-in for the game (net.minecraft.client.multiplayer.ClientLevel), not the real thing.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * The client's copy of a level. In-process, a client level made over a server level reads that
 * level's blocks, block entities, time and registries (what the game sends over the wire).
 */
public class ClientLevel extends Level {
    private final TickRateManager tickRateManager = new TickRateManager();
    private final Level view;
    private final Map<Integer, Crack> cracks = new HashMap<>();

    public ClientLevel(Level view) {
        super(view.dimension());
        this.view = view;
    }

    /** The server level this client level shows. */
    public Level view() {
        return view;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return view.getBlockState(pos);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return view.getBlockEntity(pos);
    }

    /** The entities the server level holds (the game sends them over the wire). */
    @Override
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        return view.getEntitiesOfClass(type, box, filter);
    }

    @Override
    public long getGameTime() {
        return view.getGameTime();
    }

    @Override
    public RegistryAccess registryAccess() {
        return view.registryAccess();
    }

    /** Shows breaker id's crack on pos at stage 0 to 9; any other stage takes that breaker's crack away. */
    @Override
    public void destroyBlockProgress(int id, BlockPos pos, int progress) {
        if (progress >= 0 && progress < 10) {
            cracks.put(id, new Crack(pos, progress));
        } else {
            cracks.remove(id);
        }
    }

    /** The cracks shown now, by breaker id (the game draws them). */
    public Map<Integer, Crack> cracks() {
        return cracks;
    }

    public TickRateManager tickRateManager() {
        return tickRateManager;
    }

    /** A crack shown on a block: where, and its stage. */
    public record Crack(BlockPos pos, int progress) {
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
