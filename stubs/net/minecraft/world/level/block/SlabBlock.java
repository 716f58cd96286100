// Plain stand-in for the game (net.minecraft.world.level.block.SlabBlock), not the real thing.
package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.SlabType;

public class SlabBlock extends Block {
    public static final EnumProperty<SlabType> TYPE = EnumProperty.create("type", SlabType.class);

    public SlabBlock(Properties properties) {
        super(properties);
        // There is no waterlogged property here, unlike the game's slab.
        registerDefaultState(new BlockState(this, Map.of(TYPE, SlabType.BOTTOM)));
    }
}
