/*
 * Each frame's submit collection picks one preview source by priority: a held detonator's stored
 * targets come first; otherwise, when the crosshair rests on a block, the builder wand's planned
 * placements, and then the 3×3 mining plane. Each source returns null when its item does not
 * apply, which lets the next source be tried, and an empty list when the item applies but there is
 * nothing to show, which ends the chain. The chosen positions and shapes become Preview records,
 * and each one is outlined with the lines render type, translated from world to camera-relative
 * space.
 */
package com.elvelio.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.elvelio.builder.BuilderItem;
import com.elvelio.enchant.ThreeByThreeLogic;
import com.elvelio.registry.ModComponents;
import com.elvelio.tnt.DetonatorItem;
import com.elvelio.tnt.DetonatorTargets;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Outlines what the held item will act on: the detonator's stored targets,
 * the builder wand's placements, or the blocks 3×3 mining will break.
 */
public final class PreviewOutlines {
    /**
     * Translucent black in ARGB (alpha 0x66 of 0xFF); the two-argument Preview constructor uses
     * it, so builder and mining outlines get it.
     */
    private static final int COLOR = 0x66000000;
    /**
     * Fully opaque, so detonator targets stand out from the translucent builder and mining
     * outlines.
     */
    private static final int DETONATOR_COLOR = 0xFFFF3020;

    private PreviewOutlines() {
    }

    public static void register() {
        // Puts render on the level render event that collects submits, so it runs once per
        // rendered frame.
        LevelRenderEvents.COLLECT_SUBMITS.register(PreviewOutlines::render);
    }

    /**
     * One outline to draw, where shape is in block-local coordinates (0..1 within the block at
     * pos).
     */
    private record Preview(BlockPos pos, VoxelShape shape, int color) {
        Preview(BlockPos pos, VoxelShape shape) {
            this(pos, shape, COLOR);
        }
    }

    private static void render(LevelRenderContext context) {
        var client = Minecraft.getInstance();
        var player = client.player;
        var level = client.level;
        if (player == null || level == null) {
            return;
        }

        // A non-null result here, even an empty one, skips the block-hit previews; an empty list
        // then reaches the early return below, so a detonator with no targets shows nothing.
        var previews = detonatorPreview(player, level);
        if (previews == null) {
            // A miss or entity hit ends the frame, because the builder and mining previews both
            // need a clicked block and face.
            if (!(client.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) {
                return;
            }
            previews = builderPreview(player, level, hit);
            if (previews == null) {
                // Mining is tried only when no builder wand with a chosen block is held, so the
                // wand preview wins when both could apply.
                previews = miningPreview(player, level, hit);
            }
        }

        if (previews == null || previews.isEmpty()) {
            return;
        }

        var cameraPos = context.levelState().cameraRenderState.pos;
        var poseStack = context.poseStack();
        var submitNodeCollector = context.submitNodeCollector();
        float lineWidth = context.gameRenderer().gameRenderState().windowRenderState.appropriateLineWidth;

        for (var preview : previews) {
            var pos = preview.pos();
            // Push and pop scope each translation to one preview, so offsets don't add up across
            // the loop.
            poseStack.pushPose();
            // Shapes are block-local, so the block corner is moved relative to the camera; for
            // example, a block at x=10 with the camera at x=8.5 is drawn at 1.5.
            poseStack.translate(pos.getX() - cameraPos.x, pos.getY() - cameraPos.y, pos.getZ() - cameraPos.z);
            submitNodeCollector.submitShapeOutline(
                    poseStack,
                    preview.shape(),
                    RenderTypes.lines(),
                    preview.color(),
                    lineWidth,
                    false
            );
            poseStack.popPose();
        }
    }

    /** Outlines every stored detonator target in the current dimension; {@code null} if no detonator is held. */
    @Nullable
    private static List<Preview> detonatorPreview(LocalPlayer player, ClientLevel level) {
        var stack = player.getMainHandItem();
        if (!(stack.getItem() instanceof DetonatorItem)) {
            return null;
        }

        var targets = stack.getOrDefault(ModComponents.DETONATOR_TARGETS, DetonatorTargets.EMPTY);
        // Dimensions are compared by their identifier string, so targets stored in another
        // dimension give an empty list rather than wrong outlines.
        if (targets.isEmpty() || !targets.dimension().equals(level.dimension().identifier().toString())) {
            // Nothing stored, or the targets belong to another dimension.
            return List.of();
        }

        var previews = new ArrayList<Preview>();
        for (var pos : targets.positions()) {
            // A stored position whose block has since become empty-shaped (such as air) is
            // skipped.
            var shape = level.getBlockState(pos).getShape(level, pos);
            if (!shape.isEmpty()) {
                previews.add(new Preview(pos, shape, DETONATOR_COLOR));
            }
        }
        return previews;
    }

    /**
     * Outlines the blocks the builder wand would place, using the same aim as the
     * real use; {@code null} if no wand with a chosen block is held.
     */
    @Nullable
    private static List<Preview> builderPreview(LocalPlayer player, ClientLevel level, BlockHitResult hit) {
        var wand = player.getMainHandItem();
        if (!(wand.getItem() instanceof BuilderItem) || BuilderItem.chosenBlock(player) == null) {
            return null;
        }

        var aim = BuilderItem.aim(level, hit.getBlockPos(), hit.getDirection(), hit.getLocation());
        var face = aim.face();
        var clicked = aim.clicked();
        var previews = new ArrayList<Preview>();

        var chosen = BuilderItem.chosenBlock(player);
        // The start cell is derived from the clicked block, the aimed face and the wand's wall
        // setting, and then the target positions are laid out from it.
        var start = BuilderItem.base(level, chosen, clicked, face, BuilderItem.wall(wand));
        // Only as many outlines as the player has blocks available.
        var remaining = BuilderItem.available(player, chosen);
        var targets = BuilderItem.targets(start, face, aim.location(), clicked, BuilderItem.size(wand), BuilderItem.wall(wand), player.getDirection());
        // The slab half is worked out once for the whole target list, and only when the chosen
        // block is a slab; other blocks pass null.
        var slabHalf = chosen.getBlock() instanceof SlabBlock
                ? BuilderItem.slabHalf(level, player, clicked, face, targets)
                : null;

        // A target is outlined only if it can be occupied and yields a placement state.
        var aimed = new BlockHitResult(aim.location(), face, clicked, hit.isInside());
        for (var pos : targets) {
            // Only placeable targets use up the count; for example, with 3 blocks available and 5
            // valid targets, only the first 3 in list order are outlined.
            if (remaining <= 0) {
                break;
            }
            if (!BuilderItem.canOccupy(level.getBlockState(pos))) {
                continue;
            }
            var placed = BuilderItem.placementState(level, player, chosen, aimed, pos, face, slabHalf);
            if (placed == null) {
                continue;
            }
            remaining--;
            var shape = placed.getShape(level, pos);
            // A placement state with an empty shape still gets a full-cube outline, so the cell
            // stays visible.
            previews.add(new Preview(pos, shape.isEmpty() ? Shapes.block() : shape));
        }
        return previews;
    }

    /**
     * Outlines the blocks of the 3×3 plane that {@link ThreeByThreeLogic#canBreak}
     * allows; {@code null} if the held tool has no enabled 3×3 enchantment.
     */
    @Nullable
    private static List<Preview> miningPreview(LocalPlayer player, ClientLevel level, BlockHitResult hit) {
        var tool = player.getMainHandItem();
        // The tool needs both the enchantment and its enabled state; either one missing falls
        // through with null.
        if (!ThreeByThreeLogic.hasEnchant(level, tool) || !ThreeByThreeLogic.isEnabled(tool)) {
            return null;
        }

        var center = hit.getBlockPos();
        // The clicked block's state is handed to every canBreak check, so each plane block is
        // judged against the centre block.
        var centerState = level.getBlockState(center);
        var previews = new ArrayList<Preview>();
        for (var pos : ThreeByThreeLogic.plane(center, hit.getDirection())) {
            var state = level.getBlockState(pos);
            if (!ThreeByThreeLogic.canBreak(centerState, state, level, pos, tool)) {
                continue;
            }
            var shape = state.getShape(level, pos);
            if (!shape.isEmpty()) {
                previews.add(new Preview(pos, shape));
            }
        }
        return previews;
    }
}
