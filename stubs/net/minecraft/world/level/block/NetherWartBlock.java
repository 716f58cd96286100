// Plain stand-in for the game (net.minecraft.world.level.block.NetherWartBlock), not the real thing.
package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class NetherWartBlock extends Block {
    public static final IntegerProperty AGE = IntegerProperty.create("age", 0, 3);

    public NetherWartBlock(Properties properties) {
        super(properties);
        // Unlike the game's wart, nothing here requires soul sand.
        registerDefaultState(new BlockState(this, Map.of(AGE, 0)));
    }
}
