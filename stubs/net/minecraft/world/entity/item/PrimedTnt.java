// Plain stand-in for the game (net.minecraft.world.entity.item.PrimedTnt), not the real thing.
package net.minecraft.world.entity.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerExplosion;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/** Lit TNT: a fuse that counts down each tick, the block it shows and who lit it. */
public class PrimedTnt extends Entity {
    private int fuse = 80;
    private BlockState blockState;
    private LivingEntity owner;

    public PrimedTnt(EntityType<? extends PrimedTnt> type, Level level) {
        super(type, level);
    }

    public PrimedTnt(Level level, double x, double y, double z, LivingEntity owner) {
        this(EntityType.TNT, level);
        setPos(x, y, z);
        this.owner = owner;
    }

    public int getFuse() {
        return fuse;
    }

    public void setFuse(int fuse) {
        this.fuse = fuse;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public void setBlockState(BlockState blockState) {
        this.blockState = blockState;
    }

    public LivingEntity getOwner() {
        return owner;
    }

    /** Counts the fuse down; at 0 the entity goes and, on the server, explodes with power 4. */
    @Override
    public void tick() {
        super.tick();
        fuse--;
        if (fuse <= 0) {
            discard();
            if (level() instanceof ServerLevel server) {
                new ServerExplosion(server, this, new Vec3(getX(), getY() + getBbHeight() / 16.0, getZ()), 4.0F).explode();
            }
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("fuse", fuse);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        fuse = input.getIntOr("fuse", 80);
    }
}
