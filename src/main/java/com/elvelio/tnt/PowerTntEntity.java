package com.elvelio.tnt;

import com.elvelio.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * A primed power TNT, modeled on vanilla {@link PrimedTnt}. When its fuse runs out it
 * explodes via {@link PowerBlast} using its {@link TntTier}.
 */
public class PowerTntEntity extends PrimedTnt {

	private static final String TAG_TIER = "XtxTier";
	private static final String TAG_OWNER = "XtxOwner";

	/**
	 * T2 is also the tier that loading falls back to when the saved tier is missing or unknown.
	 */
	private TntTier tier = TntTier.T2;
	/** Name of whoever primed this TNT. Empty when unknown. */
	private String ownerName = "";

	public PowerTntEntity(EntityType<? extends PrimedTnt> type, Level level) {
		super(type, level);
	}

	/** Spawn a primed power TNT at {@code pos}, hopping like vanilla primed TNT. */
	public static PowerTntEntity prime(Level level, BlockPos pos, TntTier tier, int fuse) {
		return prime(level, pos, tier, fuse, "");
	}

	public static PowerTntEntity prime(Level level, BlockPos pos, TntTier tier, int fuse, String ownerName) {
		PowerTntEntity tnt = new PowerTntEntity(ModEntities.POWER_TNT, level);
		// Centres the entity on the block in x and z, and places it at the block's bottom face.
		tnt.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
		tnt.setTier(tier);
		tnt.setFuse(fuse);
		tnt.ownerName = ownerName;

		double angle = level.getRandom().nextDouble() * Math.PI * 2.0;
		// Gives a random horizontal nudge of 0.02 and an upward hop of 0.2.
		tnt.setDeltaMovement(-Math.sin(angle) * 0.02, 0.2, -Math.cos(angle) * 0.02);
		// Sets the previous position to the spawn point, so the first rendered frame does not
		// interpolate from a stale position.
		tnt.setOldPosAndRot();
		level.addFreshEntity(tnt);
		return tnt;
	}

	public TntTier tier() {
		return tier;
	}

	public String ownerName() {
		return ownerName;
	}

	public void setTier(TntTier tier) {
		// Assign the field before the block state so tier() and the displayed block agree.
		this.tier = tier;
		// Keep the displayed block-state in sync with the tier, falling back to vanilla TNT.
		PowerTntBlock block = PowerTntBlock.of(tier);
		setBlockState(block == null ? Blocks.TNT.defaultBlockState() : block.defaultBlockState());
	}

	@Override
	public void tick() {
		// Explode with the power blast ourselves instead of letting vanilla's fuse handling run.
		if (getFuse() <= 1) {
			if (level() instanceof ServerLevel sl) {
				// The blast is centred at half the bounding-box height, not at the entity's feet.
				PowerBlast.blast(sl, new Vec3(getX(), getY() + getBbHeight() / 2.0, getZ()), tier, this);
			}
			discard();
			return;
		}
		super.tick();
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		output.putString(TAG_TIER, tier.id());
		output.putString(TAG_OWNER, ownerName);
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		// This goes through setTier rather than assigning the field, so a loaded entity also gets
		// the matching block state. A missing or unknown id becomes T2.
		setTier(TntTier.byId(input.getStringOr(TAG_TIER, TntTier.T2.id())));
		ownerName = input.getStringOr(TAG_OWNER, "");
	}

}
