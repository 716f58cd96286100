// Plain stand-in for the game (net.minecraft.world.level.block.VineBlock), not the real thing.
package net.minecraft.world.level.block;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;

/** A vine, attached on the sides set to true (up and the four horizontal sides). */
public class VineBlock extends Block {
    public static final Map<Direction, BooleanProperty> PROPERTY_BY_DIRECTION = byDirection();

    public VineBlock(Properties properties) {
        super(properties);
        Map<Property<?>, Comparable<?>> values = new HashMap<>();
        for (BooleanProperty p : PROPERTY_BY_DIRECTION.values()) values.put(p, false);
        registerDefaultState(new BlockState(this, values));
    }

    private static Map<Direction, BooleanProperty> byDirection() {
        Map<Direction, BooleanProperty> map = new EnumMap<>(Direction.class);
        for (Direction d : Direction.values()) {
            if (d != Direction.DOWN) map.put(d, BooleanProperty.create(d.name().toLowerCase(java.util.Locale.ROOT)));
        }
        return map;
    }
}
