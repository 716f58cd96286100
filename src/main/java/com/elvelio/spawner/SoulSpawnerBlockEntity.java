/*
 * Counts souls of one entity type and runs a timed spawn cycle from them: addSoul pins the type
 * and starts the countdown, and serverTick counts it down and then spawns a batch around the
 * block. More souls shorten the wait and enlarge each batch. The timer is not written to saved
 * data, so a loaded spawner starts a cycle on its first tick.
 */
package com.elvelio.spawner;

import com.elvelio.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Holds up to ten souls, all of one entity type. Applying the first soul pins
 * the type; more souls raise the spawn rate and how many mobs come out at
 * once.
 */
public class SoulSpawnerBlockEntity extends BlockEntity {
    private int souls = 0;
    private String entityId = null;
    private int timer = 0;

    public SoulSpawnerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SOUL_SPAWNER, pos, state);
    }

    public int getSouls() { return souls; }

    public String getEntityId() { return entityId; }

    /** Adds a soul of the given type. All souls must share one type. */
    public boolean addSoul(String type) {
        if (souls >= Souls.MAX) return false;
        // The first soul fixes the type; later souls must match it exactly, and type must be
        // non-null once souls exist, since equals is called on it.
        if (souls == 0) {
            entityId = type;
        } else if (!type.equals(entityId)) {
            return false;
        }
        souls++;
        // Starts the countdown only when none is running, so adding souls to an active spawner
        // does not restart the current wait.
        if (timer <= 0) timer = delay();
        setChanged();
        return true;
    }

    /** Falls linearly from 800 ticks with one soul to 40 ticks with ten. */
    private int delay() {
        // With four souls: 3 × 760 / 9 ≈ 253.3, and 800 − 253.3 rounds to 547 ticks.
        return (int) Math.round(800.0 - (souls - 1) * 760 / (Souls.MAX - 1.0));
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, SoulSpawnerBlockEntity be) {
        if (be.souls <= 0 || be.entityId == null || !(level instanceof ServerLevel server)) return;
        if (be.timer > 0) {
            be.timer--;
            return;
        }
        // The timer restarts before the player and type checks, so a cycle with nobody nearby or
        // an unknown type is skipped, not retried next tick.
        be.timer = be.delay();
        // Nothing spawns unless a player is within 16 blocks.
        if (server.getNearestPlayer(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 16.0, false) == null) return;
        Identifier eid = Identifier.tryParse(be.entityId);
        EntityType<?> type = eid == null ? null : BuiltInRegistries.ENTITY_TYPE.getOptional(eid).orElse(null);
        if (type == null) return;
        // Integer division: 1–2 souls give one mob, 3–5 two, 6–8 three, 9–10 four.
        int count = 1 + be.souls / 3; // 1..4 mobs per cycle
        for (int i = 0; i < count; i++) {
            // The difference of two uniform draws places each mob within ±4 blocks, weighted
            // toward the middle; y is one below, level with or one above the block.
            double x = pos.getX() + 0.5 + (server.getRandom().nextDouble() - server.getRandom().nextDouble()) * 4.0;
            double y = pos.getY() + server.getRandom().nextInt(3) - 1;
            double z = pos.getZ() + 0.5 + (server.getRandom().nextDouble() - server.getRandom().nextDouble()) * 4.0;
            Entity entity = type.create(server, EntitySpawnReason.SPAWNER);
            if (entity != null) {
                entity.snapTo(x, y, z, server.getRandom().nextFloat() * 360.0f, 0.0f);
                server.addFreshEntity(entity);
                server.sendParticles(ParticleTypes.SOUL, x, y + 0.5, z, 5, 0.2, 0.2, 0.2, 0.01);
            }
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("Souls", souls);
        if (entityId != null) {
            output.putString("Entity", entityId);
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        souls = input.getIntOr("Souls", 0);
        entityId = input.getString("Entity").orElse(null);
    }
}
