// Plain stand-in for the game (net.minecraft.world.level.ServerExplosion), not the real thing.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

/**
 * An explosion in a server level. Plain version: every block within the radius whose resistance is
 * below the power is destroyed (no rays, no fire, no knockback).
 */
public class ServerExplosion implements Explosion {
    private final ServerLevel level;
    @Nullable
    private final Entity source;
    private final Vec3 center;
    private final float radius;

    public ServerExplosion(ServerLevel level, @Nullable Entity source, Vec3 center, float radius) {
        this.level = level;
        this.source = source;
        this.center = center;
        this.radius = radius;
    }

    public ServerLevel level() {
        return level;
    }

    @Override
    public Vec3 center() {
        return center;
    }

    @Override
    @Nullable
    public Entity getDirectSourceEntity() {
        return source;
    }

    public void explode() {
        List<BlockPos> positions = new ArrayList<>();
        int r = (int) Math.ceil(radius);
        BlockPos origin = BlockPos.containing(center);
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    BlockPos pos = origin.offset(dx, dy, dz);
                    BlockState state = level.getBlockState(pos);
                    if (state.isAir() || Vec3.atCenterOf(pos).distanceToSqr(center) > radius * radius) continue;
                    float resistance = state.getBlock().getExplosionResistance();
                    // Each block is judged alone against four times the radius, so a block behind
                    // obsidian still breaks; in the game, rays lose strength to every block they
                    // cross, so resistant blocks shield what lies behind them.
                    if (resistance >= 0 && resistance < radius * 4) positions.add(pos);
                }
            }
        }
        interactWithBlocks(positions);
    }

    private void interactWithBlocks(List<BlockPos> positions) {
        for (BlockPos pos : positions) {
            BlockState state = level.getBlockState(pos);
            if (state.isAir()) continue;
            for (var drop : Block.getDrops(state, level, pos, level.getBlockEntity(pos))) {
                Block.popResource(level, pos, drop);
            }
            level.removeBlock(pos, false);
            state.getBlock().wasExploded(level, pos, this);
        }
    }
}
