package com.elvelio.util;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.properties.SlabType;

import org.jetbrains.annotations.Nullable;

/**
 * Retrouve le bloc sur lequel quelqu'un se tient, au demi-bloc près.
 *
 * <p>Au sol, la hauteur des pieds est arrondie au demi-bloc : une hauteur entière désigne le
 * bloc du dessous, une demi-hauteur la moitié basse du bloc des pieds.
 *
 * <p>Le repère est {@link net.minecraft.world.entity.Entity#getY()}, jamais l'œil.
 */
public record Footing(BlockPos support, @Nullable SlabType half) {

    /** Hauteur relative où viser un clic sur ce support : 0.25 pour une moitié basse, 0.95 sinon. */
    public double clickHeight() {
        // 0.25 lands in the lower half of the block, and 0.95 lands just under the top face.
        return half == SlabType.BOTTOM ? 0.25 : 0.95;
    }

    /** Le support sur lequel le joueur se tient, ou {@code null} s'il n'y en a pas. */
    @Nullable
    public static Footing of(Player player) {
        Level level = player.level();
        BlockPos feet = player.blockPosition();

        // Sur terre, les pieds disent exactement où ils reposent.
        if (player.onGround()) {
            // Y = 64.5 gives support block 64 as a bottom half. Y = 64.02 rounds to 64.0, giving
            // block 63. Y = 64.25 doubles to 128.5, which rounds up to 64.5.
            double quantized = Math.round(player.getY() * 2) / 2.0; // arrondi au demi-bloc
            int floor = Mth.floor(quantized);
            boolean lifted = quantized > floor;
            BlockPos support = new BlockPos(feet.getX(), lifted ? floor : floor - 1, feet.getZ());
            if (solid(level, support)) {
                return new Footing(support, lifted ? SlabType.BOTTOM : SlabType.TOP);
            }
        }

        // Sinon : le bloc des pieds, puis celui du dessous.
        if (solid(level, feet)) return new Footing(feet, null);
        BlockPos below = feet.below();
        if (solid(level, below)) return new Footing(below, null);

        return null;
    }

    /** Pleine ou dalle : toute forme de collision compte comme support. */
    private static boolean solid(Level level, BlockPos pos) {
        // Blocks without collision, such as air or grass, never count as support.
        return !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

    @Nullable
    public SlabType half() {
        return half;
    }
}
