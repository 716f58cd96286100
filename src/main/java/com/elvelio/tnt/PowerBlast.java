/*
 * Breaks blocks in a frayed, rounded crater, damages and pushes nearby entities, and lands the
 * loot of broken blocks as one merged pile. A normal tier does all of this within one blast call:
 * carve feeds breakBlock, which fills the pile and the history recorder, then damage, recording,
 * dropping and effects follow. The nuke tier instead queues a NukeJob in the static JOBS list,
 * which the END_SERVER_TICK hook from register advances each tick with many small round blasts
 * until its timer runs out.
 */
package com.elvelio.tnt;

import com.elvelio.grave.GraveStore;
import com.elvelio.undo.BlastHistory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.TntBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Carves a crater out of the world's blocks. Broken blocks may drop their loot
 * into one shared pile that lands on the ground when the blast finishes, and
 * TNT blocks reached by the blast are primed as entities. Nukes are staged
 * over several ticks.
 */
public final class PowerBlast {
    /** Radius within which the Nuke's individual blasts land. */
    public static final int NUKE_RADIUS = 30;

    /**
     * Distance a blast reaches past the crater's flat core before the random fray; it also sizes
     * the search boxes in carve and hurtAround.
     */
    private static final double TNT_REACH = 5.0;
    /**
     * Blocks whose explosion resistance is at least this survive every blast.
     */
    private static final float RESISTANCE_LIMIT = 100.0f;
    /**
     * Chance per broken block that its loot is added to the pile.
     */
    private static final double DROP_CHANCE = 0.4;

    private static final int NUKE_PER_TICK = 7;
    /**
     * Seven blasts a tick for sixty ticks gives 420 small blasts per nuke.
     */
    private static final int NUKE_TICKS = 60;

    private static final List<NukeJob> JOBS = new ArrayList<>();

    private PowerBlast() {}

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> tick());
    }

    /**
     * Detonates one tier at {@code center}. {@code source} is the primed-TNT
     * entity (for chaining and history ownership) and may be null.
     */
    public static void blast(ServerLevel level, Vec3 center, TntTier tier, Entity source) {
        if (tier == TntTier.NUKE) {
            String actor = source instanceof PowerTntEntity tnt ? tnt.ownerName() : "";
            startNuke(level, center, actor);
            return;
        }

        // Example: grid 6 gives half 3, so carving spans centre ±8 horizontally, 5 up and 6.25 down.
        double half = tier.grid() / 2.0;
        List<ItemStack> pile = new ArrayList<>();
        // Carving records each block into this recorder as it breaks; the drops are attached and
        // the record committed before the pile is spawned.
        BlastHistory.Recorder recorder = BlastHistory.start(level, source, BlockPos.containing(center));
        String owner = source instanceof PowerTntEntity tnt ? tnt.ownerName() : "";
        // Equal halves on x and z give a square core of side grid, with rounded edges TNT_REACH
        // thick.
        carve(level, center, half, half, TNT_REACH, pile, recorder, owner);
        hurtAround(level, center, half, TNT_REACH, tier.grid(), source);
        recorder.addDrops(pile);
        recorder.commit();
        dropPile(level, center, pile);
        effects(level, center, half, tier.grid());
    }

    /**
     * Goes through the box around the crater and destroys what lies inside
     * it, with a randomly frayed edge. {@code halfX}/{@code halfZ} of zero make
     * a round crater; positive values stretch it into a cuboid.
     */
    private static void carve(ServerLevel level, Vec3 center, double halfX, double halfZ, double reach,
                               List<ItemStack> pile, BlastHistory.Recorder recorder, String owner) {
        RandomSource random = level.getRandom();
        int minX = (int) Math.floor(center.x - halfX - reach);
        int maxX = (int) Math.ceil(center.x + halfX + reach);
        int minZ = (int) Math.floor(center.z - halfZ - reach);
        int maxZ = (int) Math.ceil(center.z + halfZ + reach);
        // Below the centre distances shrink to 80%, so the box reaches reach / 0.8 down.
        int minY = (int) Math.floor(center.y - reach / 0.8);
        int maxY = (int) Math.ceil(center.y + reach);

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = minX; x <= maxX; x++) {
            // Distance outside the core only: with the centre at x 0.5 and halfX 3, column x = 5
            // gives |5.5 − 0.5| − 3 = 2, and any column inside the core gives 0.
            double dx = Math.max(0.0, Math.abs(x + 0.5 - center.x) - halfX);
            for (int z = minZ; z <= maxZ; z++) {
                double dz = Math.max(0.0, Math.abs(z + 0.5 - center.z) - halfZ);
                for (int y = minY; y <= maxY; y++) {
                    double dy = y + 0.5 - center.y;
                    if (dy < 0) dy *= 0.8; // reach a little deeper below the centre
                    double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    // The limit is redrawn per block between 0.85 and 1.15 times reach, 4.25 to
                    // 5.75 for reach 5, which frays the crater's edge.
                    if (distance > reach * (0.85 + random.nextDouble() * 0.3)) continue;
                    pos.set(x, y, z);
                    breakBlock(level, pos, pile, recorder, owner);
                }
            }
        }
    }

    private static void breakBlock(ServerLevel level, BlockPos.MutableBlockPos pos, List<ItemStack> pile,
                                    BlastHistory.Recorder recorder, String owner) {
        if (!level.isInWorldBounds(pos)) return;
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return;
        // Graves survive any blast.
        if (state.is(Blocks.PLAYER_HEAD) && GraveStore.get(level.dimension(), pos) != null) return;
        Block block = state.getBlock();

        // TNT reached by the blast is replaced by a primed entity.
        if (block instanceof TntBlock) recorder.record(pos, state);
        if (block instanceof PowerTntBlock powerTnt) {
            // pos is the mutable cursor reused by carve's loop, so an immutable copy is handed to
            // anything that may keep it.
            BlockPos immutable = pos.immutable();
            level.removeBlock(immutable, false);
            PowerTntEntity.prime(level, immutable, powerTnt.tier(), 10 + level.getRandom().nextInt(20), owner);
            return;
        }
        if (block instanceof TntBlock) {
            BlockPos immutable = pos.immutable();
            level.removeBlock(immutable, false);
            TntBlock.prime(level, immutable);
            return;
        }

        if (block.getExplosionResistance() >= RESISTANCE_LIMIT) return;
        if (!state.getFluidState().isEmpty()) return;
        recorder.record(pos, state);

        if (level.getRandom().nextDouble() < DROP_CHANCE) {
            // Drops are rolled before removal, while the block entity is still present for
            // getDrops to be given.
            BlockEntity blockEntity = state.hasBlockEntity() ? level.getBlockEntity(pos) : null;
            for (ItemStack drop : Block.getDrops(state, level, pos, blockEntity)) {
                addToPile(pile, drop);
            }
        }
        level.removeBlock(pos.immutable(), false);
    }

    private static void addToPile(List<ItemStack> pile, ItemStack stack) {
        if (stack.isEmpty()) return;
        // The copy keeps the caller's stack unchanged while its count is split across pile
        // entries.
        ItemStack rest = stack.copy();
        // Matching stacks are filled to their max size first: adding 10 cobblestone to a pile
        // holding 60 tops that entry up to 64 and appends a new stack of 6.
        for (ItemStack existing : pile) {
            if (ItemStack.isSameItemSameComponents(existing, rest)) {
                int room = existing.getMaxStackSize() - existing.getCount();
                if (room <= 0) continue;
                int moved = Math.min(room, rest.getCount());
                existing.setCount(existing.getCount() + moved);
                rest.setCount(rest.getCount() - moved);
                if (rest.isEmpty()) return;
            }
        }
        pile.add(rest);
    }

    private static void dropPile(ServerLevel level, Vec3 center, List<ItemStack> pile) {
        for (ItemStack stack : pile) {
            // Each stack starts 1.5 above the centre with a sideways speed within ±0.1 and an
            // upward speed of 0.2 to 0.4.
            ItemEntity item = new ItemEntity(level, center.x, center.y + 1.5, center.z, stack);
            item.setDeltaMovement((level.getRandom().nextDouble() - 0.5) * 0.2, 0.2 + level.getRandom().nextDouble() * 0.2,
                    (level.getRandom().nextDouble() - 0.5) * 0.2);
            item.setDefaultPickUpDelay();
            level.addFreshEntity(item);
        }
    }

    /** Blast damage with linear distance falloff, plus a push away from the centre. */
    private static void hurtAround(ServerLevel level, Vec3 center, double half, double reach, int grid, Entity source) {
        // For a grid 6 tier: range 3 + 6.5 = 9.5 and power 10 + 24 = 34; an entity 4.75 away gets
        // falloff 0.5, so 17 damage and a push of 0.5 × 1.3 = 0.65 outward.
        double range = half + reach * 1.3;
        AABB box = new AABB(center.x - range, center.y - range, center.z - range,
                center.x + range, center.y + range, center.z + range);
        float power = Math.min(200.0f, 10.0f + 4.0f * grid);
        for (Entity entity : level.getEntities(source, box, PowerBlast::canBeHurt)) {
            Vec3 to = entity.position().subtract(center);
            double dist = to.length();
            // The cube box is trimmed to a sphere here, and an entity exactly at the centre is
            // skipped, since normalising its offset would divide by zero.
            if (dist > range || dist <= 0.0) continue;
            float falloff = (float) (1.0 - dist / range);
            // The explosion damage source is built without an entity, so it names no attacker.
            entity.hurtServer(level, level.damageSources().explosion(null), power * falloff);
            Vec3 push = to.scale(1.0 / dist).scale(falloff * (1.0 + grid * 0.05));
            entity.setDeltaMovement(entity.getDeltaMovement().add(push));
        }
    }

    private static boolean canBeHurt(Entity entity) {
        return entity.isAlive() && !(entity instanceof ItemEntity) && !(entity instanceof ExperienceOrb);
    }

    private static void effects(ServerLevel level, Vec3 center, double half, int grid) {
        // Integer math clamped to 1–24: grid 6 gives 36 / 4 = 9 bursts, grid 10 gives 25 and is
        // cut to 24, grid 1 gives 0 and is raised to 1.
        int points = Math.min(24, Math.max(1, grid * grid / 4));
        for (int i = 0; i < points; i++) {
            double x = center.x + (level.getRandom().nextDouble() * 2.0 - 1.0) * half;
            double z = center.z + (level.getRandom().nextDouble() * 2.0 - 1.0) * half;
            level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, x, center.y, z, 1, 0.0, 0.0, 0.0, 0.0);
        }
        level.playSound(null, center.x, center.y, center.z, SoundEvents.GENERIC_EXPLODE,
                SoundSource.BLOCKS, 6.0f, 0.9f / (0.6f + level.getRandom().nextFloat() * 0.2f));
    }

    // ---- Nuke -------------------------------------------------------------

    private static void startNuke(ServerLevel level, Vec3 center, String owner) {
        JOBS.add(new NukeJob(level, center, owner));
        level.playSound(null, center.x, center.y, center.z, SoundEvents.GENERIC_EXPLODE, SoundSource.BLOCKS, 10.0f, 0.4f);
    }

    private static void tick() {
        if (JOBS.isEmpty()) return;
        Iterator<NukeJob> it = JOBS.iterator();
        while (it.hasNext()) {
            if (it.next().step()) it.remove();
        }
    }

    private static final class NukeJob {
        private final ServerLevel level;
        private final Vec3 center;
        private final List<ItemStack> pile = new ArrayList<>();
        private final BlastHistory.Recorder recorder;
        private final String owner;
        private int ticksLeft = NUKE_TICKS;

        private NukeJob(ServerLevel level, Vec3 center, String owner) {
            this.level = level;
            this.center = center;
            this.recorder = BlastHistory.startFor(level, owner, BlockPos.containing(center));
            this.owner = owner;
        }

        /** @return true once the blast has finished and its pile has dropped. */
        private boolean step() {
            RandomSource random = level.getRandom();
            for (int i = 0; i < NUKE_PER_TICK; i++) {
                // The cube root spreads spots evenly through the volume rather than bunching them
                // at the centre, so a draw of 0.125 gives radius 15; the acos below makes the
                // direction uniform too.
                double radius = NUKE_RADIUS * Math.cbrt(random.nextDouble());
                double theta = random.nextDouble() * Math.PI * 2.0;
                double phi = Math.acos(2.0 * random.nextDouble() - 1.0);
                // The vertical offset is halved, so spots fill a flattened ellipsoid 60 blocks
                // wide and 30 tall around the centre.
                Vec3 spot = center.add(
                        radius * Math.sin(phi) * Math.cos(theta),
                        radius * Math.cos(phi) * 0.5,
                        radius * Math.sin(phi) * Math.sin(theta));
                carve(level, spot, 0.0, 0.0, TNT_REACH, pile, recorder, owner);
                // Each small blast hurts as a grid 4 tier would, with power 26 over 6.5 blocks and
                // no entity excluded.
                hurtAround(level, spot, 0.0, TNT_REACH, 4, null);
                level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, spot.x, spot.y, spot.z, 1, 0.0, 0.0, 0.0, 0.0);
            }
            level.playSound(null, center.x, center.y, center.z, SoundEvents.GENERIC_EXPLODE,
                    SoundSource.BLOCKS, 6.0f, 0.5f + random.nextFloat() * 0.4f);

            // ticksLeft starts at 60 and drops before the test, so step runs 60 times and the last
            // call lands the pile gathered from every step at the nuke's centre.
            if (--ticksLeft > 0) return false;
            recorder.addDrops(pile);
            dropPile(level, center, pile);
            recorder.commit();
            return true;
        }
    }
}
