package com.elvelio.mixin;

import com.elvelio.shulker.ShulkerSink;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.entity.Hopper;
import net.minecraft.world.level.block.entity.HopperBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Les trémies utilisent les boîtes de shulker comme place supplémentaire. */
@Mixin(HopperBlockEntity.class)
public class HopperShulkerMixin {

	/** Un conteneur plein ne l'est pas si ses boîtes ont encore de la place. */
	@Inject(method = "isFullContainer", at = @At("RETURN"), cancellable = true)
	private static void elvelio$boxesAreRoom(Container container, Direction direction,
			CallbackInfoReturnable<Boolean> cir) {
		// Only turns a full answer into not full. A container with free slots of its own is left
		// to vanilla.
		if (cir.getReturnValue() && ShulkerSink.hasRoom(container)) {
			cir.setReturnValue(false);
		}
	}

	/** Le reste non inséré part dans les boîtes de la destination,
	 *  sauf si la source est une trémie. */
	@Inject(method = "addItem(Lnet/minecraft/world/Container;Lnet/minecraft/world/Container;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/core/Direction;)Lnet/minecraft/world/item/ItemStack;",
			at = @At("RETURN"), cancellable = true)
	private static void elvelio$intoBoxes(Container source, Container destination,
			ItemStack stack, Direction direction, CallbackInfoReturnable<ItemStack> cir) {
		ItemStack left = cir.getReturnValue();
		// An empty remainder means everything already fit. Stacks coming from a hopper are never
		// diverted into boxes, so hopper-to-hopper transfers keep vanilla behaviour.
		if (left.isEmpty() || source instanceof HopperBlockEntity) return;
		cir.setReturnValue(ShulkerSink.insert(destination, left));
	}

	/** Une trémie pleine ne l'est pas si ShulkerSink peut encore la remplir. */
	@Inject(method = "inventoryFull", at = @At("RETURN"), cancellable = true)
	private void elvelio$pipeIsNotFull(CallbackInfoReturnable<Boolean> cir) {
		// Lets the hopper keep receiving while ShulkerSink can still fill it, even though its own
		// slots are full.
		if (cir.getReturnValue() && ShulkerSink.canFill((HopperBlockEntity) (Object) this)) {
			cir.setReturnValue(false);
		}
	}

	/** Si l'aspiration vanilla échoue, la trémie tire des boîtes du conteneur au-dessus. */
	@Inject(method = "suckInItems", at = @At("RETURN"), cancellable = true)
	private static void elvelio$pullFromBoxes(Level level, Hopper hopper,
			CallbackInfoReturnable<Boolean> cir) {
		// Acts only when vanilla moved nothing and the hopper is a block entity that ShulkerSink
		// can still fill.
		if (cir.getReturnValue() || !(hopper instanceof HopperBlockEntity pipe)
				|| !ShulkerSink.canFill(pipe)) return;
		// Source is the container directly above the hopper, or null when there is none.
		Container source = HopperBlockEntity.getContainerAt(level,
				pipe.getBlockPos().above());
		if (source != null && ShulkerSink.pull(source, pipe)) {
			cir.setReturnValue(true);
		}
	}

	/** Si l'éjection vanilla échoue, la trémie pousse dans le conteneur visé. */
	@Inject(method = "ejectItems", at = @At("RETURN"), cancellable = true)
	private static void elvelio$pushStackIntoBoxes(Level level, BlockPos pos,
			HopperBlockEntity hopper, CallbackInfoReturnable<Boolean> cir) {
		if (cir.getReturnValue()) return;
		// Skips a state without FACING, where getValue would throw.
		if (!hopper.getBlockState().hasProperty(HopperBlock.FACING)) return;
		Direction facing = hopper.getBlockState().getValue(HopperBlock.FACING);
		Container destination = HopperBlockEntity.getContainerAt(level, pos.relative(facing));
		// Opposite of facing is the side of the destination that the items enter by.
		if (destination != null && ShulkerSink.push(hopper, destination, facing.getOpposite())) {
			cir.setReturnValue(true);
		}
	}
}
