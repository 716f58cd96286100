// Plain stand-in for the game (net.minecraft.world.level.block.CocoaBlock), not the real thing.
package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Unlike the game's cocoa, no facing property exists here.
 */
public class CocoaBlock extends Block {
    public static final IntegerProperty AGE = IntegerProperty.create("age", 0, 2);

    public CocoaBlock(Properties properties) {
        super(properties);
        registerDefaultState(new BlockState(this, Map.of(AGE, 0)));
    }
}
