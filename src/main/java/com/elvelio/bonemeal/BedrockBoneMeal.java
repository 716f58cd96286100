package com.elvelio.bonemeal;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.CactusBlock;
import net.minecraft.world.level.block.FlowerBlock;
import net.minecraft.world.level.block.SugarCaneBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Bedrock-style bone meal for sugar cane, cactus and flowers: sugar cane and cactus columns are
 * grown up to {@value #MAX_COLUMN_HEIGHT} blocks tall, and a flower is copied onto nearby empty
 * spots where it can survive. Any other block is passed on untouched.
 */
public final class BedrockBoneMeal {
	private static final int MAX_COLUMN_HEIGHT = 3;
	private static final int MAX_SCAN = 16;
	private static final int FLOWER_COPIES = 2;
	private static final int FLOWER_ATTEMPTS = 8;
	private static final int FLOWER_RADIUS = 2;

	private BedrockBoneMeal() {}

	public static void register() {
		UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
			ItemStack held = player.getItemInHand(hand);
			if (!held.is(Items.BONE_MEAL)) return InteractionResult.PASS;

			BlockPos pos = hit.getBlockPos();
			BlockState state = world.getBlockState(pos);
			boolean column = state.getBlock() instanceof SugarCaneBlock
					|| state.getBlock() instanceof CactusBlock;
			boolean flower = state.getBlock() instanceof FlowerBlock;
			if (!column && !flower) return InteractionResult.PASS;

			// The client only reports success; block changes and stack shrinking happen on the
			// server.
			if (world.isClientSide()) return InteractionResult.SUCCESS;

			boolean used = column
					? growColumn(world, pos, state)
					: duplicateFlower(world, pos, state);
			// Bone meal is spent only when something actually grew or was placed, and never in
			// instabuild mode.
			if (used && !player.getAbilities().instabuild) {
				held.shrink(1);
			}
			// Success even when nothing changed, so the use is not passed on to other handling.
			return InteractionResult.SUCCESS;
		});
	}

	/** Green sparkles on the affected position. */
	private static void growthParticles(Level world, BlockPos pos) {
		if (world instanceof ServerLevel server) {
			server.sendParticles(ParticleTypes.HAPPY_VILLAGER,
					pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
					14, 0.4, 0.5, 0.4, 0.0);
		}
	}

	/** Grows a sugar-cane / cactus column upward until {@value #MAX_COLUMN_HEIGHT} tall or blocked. */
	private static boolean growColumn(Level world, BlockPos pos, BlockState state) {
		BlockPos base = pos;
		// Walks down to the column's base, at most 16 steps, so a very tall column cannot cause an
		// unbounded scan.
		for (int i = 0; i < MAX_SCAN && world.getBlockState(base.below()).is(state.getBlock()); i++) {
			base = base.below();
		}
		BlockPos top = base;
		int height = 1;
		// Height counts the base, so it tops out at 17 after the scan.
		for (int i = 0; i < MAX_SCAN && world.getBlockState(top.above()).is(state.getBlock()); i++) {
			top = top.above();
			height++;
		}
		// New blocks use the default state rather than the clicked block's state.
		BlockState fresh = state.getBlock().defaultBlockState();
		boolean grew = false;
		// A 1-block column gains 2 blocks; a column already 3 or taller gains nothing and returns
		// false.
		while (height < MAX_COLUMN_HEIGHT) {
			BlockPos next = top.above();
			// Growth stops at the first occupied spot or one where the block cannot survive.
			if (!world.getBlockState(next).isAir() || !fresh.canSurvive(world, next)) break;
			world.setBlockAndUpdate(next, fresh);
			top = next;
			height++;
			grew = true;
		}
		if (grew) growthParticles(world, pos);
		return grew;
	}

	/** Places up to {@value #FLOWER_COPIES} copies of the flower on empty spots within radius 2. */
	private static boolean duplicateFlower(Level world, BlockPos pos, BlockState state) {
		RandomSource random = world.getRandom();
		int placed = 0;
		// At most 8 random tries and 2 placements; tries may hit the same spot again.
		for (int i = 0; i < FLOWER_ATTEMPTS && placed < FLOWER_COPIES; i++) {
			// nextInt(5) minus 2 gives offsets from -2 to 2.
			int dx = random.nextInt(FLOWER_RADIUS * 2 + 1) - FLOWER_RADIUS;
			int dz = random.nextInt(FLOWER_RADIUS * 2 + 1) - FLOWER_RADIUS;
			BlockPos target = pos.offset(dx, 0, dz);
			// Skips the flower's own spot, unloaded chunks and occupied blocks.
			if (target.equals(pos) || !world.hasChunkAt(target)
					|| !world.getBlockState(target).isAir()) continue;
			if (state.canSurvive(world, target)) {
				world.setBlockAndUpdate(target, state);
				placed++;
			}
		}
		if (placed > 0) growthParticles(world, pos);
		return placed > 0;
	}
}
