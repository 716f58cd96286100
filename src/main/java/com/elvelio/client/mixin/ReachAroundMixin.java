package com.elvelio.client.mixin;

import com.elvelio.builder.BuilderItem;
import com.elvelio.util.Footing;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Allows placing blocks against the edge of the block underfoot: when the
 * player looks down at least MIN_PITCH degrees while holding something
 * placeable and the crosshair misses all blocks, the hit result is replaced
 * with one on the supporting block's face in the facing direction, reusing
 * vanilla placement for everything after.
 */
@Mixin(Minecraft.class)
public class ReachAroundMixin {
	private static final float MIN_PITCH = 25F;

	/**
	 * This runs after vanilla has picked the crosshair target, so anything that reads hitResult
	 * afterwards sees the replacement.
	 */
	@Inject(method = "pick", at = @At("RETURN"))
	private void elvelio$reachAround(CallbackInfo ci) {
		Minecraft client = (Minecraft) (Object) this;
		BlockHitResult edge = elvelio$edgePlacement(client);

		if (edge != null) {
			client.hitResult = edge;
		}
	}

	private static BlockHitResult elvelio$edgePlacement(Minecraft client) {
		LocalPlayer player = client.player;

		if (player == null || client.level == null || client.hitResult == null) {
			return null;
		}

		// Pitch is positive when looking down. Below 25 degrees the vanilla result is kept.
		if (player.getXRot() < MIN_PITCH) {
			return null;
		}

		if (!elvelio$building(player)) {
			return null;
		}

		// Only a miss is replaced, so a real block or entity under the crosshair always wins.
		if (client.hitResult.getType() != HitResult.Type.MISS) {
			return null;
		}

		Footing footing = Footing.of(player);

		if (footing == null) {
			return null;
		}

		BlockPos support = footing.support();
		Direction facing = player.getDirection();
		BlockPos target = support.relative(facing);

		// If the block in front of the support is not replaceable, the placement could not land
		// there.
		if (!client.level.getBlockState(target).canBeReplaced()) {
			return null;
		}

		// The hit is the centre of the support's face toward the facing direction. Facing east
		// (stepX 1) gives x = support.x + 1.0, at clickHeight above the support's base.
		Vec3 hit = new Vec3(
				support.getX() + 0.5 + facing.getStepX() * 0.5,
				support.getY() + footing.clickHeight(),
				support.getZ() + 0.5 + facing.getStepZ() * 0.5
		);

		return new BlockHitResult(hit, facing, support, false);
	}

	private static boolean elvelio$building(LocalPlayer player) {
		if (player.getMainHandItem().getItem() instanceof BlockItem || player.getOffhandItem().getItem() instanceof BlockItem) {
			return true;
		}

		// The builder item counts as placeable only once a block has been chosen.
		return player.getMainHandItem().getItem() instanceof BuilderItem && BuilderItem.chosenBlock(player) != null;
	}
}
