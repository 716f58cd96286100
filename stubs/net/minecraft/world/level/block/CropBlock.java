// Plain stand-in for the game (net.minecraft.world.level.block.CropBlock), not the real thing.
package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** A crop growing from age 0 to 7 on farmland. */
public class CropBlock extends Block {
    public static final IntegerProperty AGE = IntegerProperty.create("age", 0, 7);

    public CropBlock(Properties properties) {
        super(properties);
        registerDefaultState(new BlockState(this, Map.of(AGE, 0)));
    }

    public int getMaxAge() {
        return AGE.max();
    }

    public BlockState getStateForAge(int age) {
        return defaultBlockState().setValue(AGE, age);
    }

    public boolean isMaxAge(BlockState state) {
        return state.getValue(AGE) >= getMaxAge();
    }

    @Override
    protected boolean canSurvive(BlockState state, Level level, BlockPos pos) {
        // Only farmland below counts here; the game also needs enough light or open sky.
        return level.getBlockState(pos.below()).is(Blocks.FARMLAND);
    }
}
