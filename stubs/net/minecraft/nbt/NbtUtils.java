// Plain stand-in for the game (net.minecraft.nbt.NbtUtils), not the real thing.
package net.minecraft.nbt;

import java.util.Locale;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class NbtUtils {
    /** Data version the stand-in stamps on tags it writes. */
    public static final int DATA_VERSION = 1;

    private NbtUtils() {
    }

    public static CompoundTag addCurrentDataVersion(CompoundTag tag) {
        tag.putInt("DataVersion", DATA_VERSION);
        return tag;
    }

    /** A block state as chunks keep it: {Name: block id, Properties: {name: value}}. */
    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        if (!state.getValues().isEmpty()) {
            CompoundTag properties = new CompoundTag();
            state.getValues().forEach((property, value) -> properties.putString(property.getName(), valueName(value)));
            tag.put("Properties", properties);
        }
        return tag;
    }

    /** Reads back what writeBlockState wrote; an unknown block is air, an unknown value keeps the default. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static BlockState readBlockState(CompoundTag tag) {
        Identifier id = Identifier.tryParse(tag.getStringOr("Name", ""));
        Block block = id == null ? Blocks.AIR : BuiltInRegistries.BLOCK.getOptional(id).orElse(Blocks.AIR);
        BlockState state = block.defaultBlockState();
        CompoundTag properties = tag.getCompoundOrEmpty("Properties");
        for (Map.Entry<Property<?>, Comparable<?>> e : block.defaultBlockState().getValues().entrySet()) {
            String saved = properties.getStringOr(e.getKey().getName(), null);
            Comparable<?> value = saved == null ? null : parseValue(e.getValue(), saved);
            if (value != null) state = state.setValue((Property) e.getKey(), (Comparable) value);
        }
        return state;
    }

    private static String valueName(Comparable<?> value) {
        return value instanceof Enum<?> e ? e.name().toLowerCase(Locale.ROOT) : String.valueOf(value);
    }

    /** The value of the same kind as the default that is written as text, or null. */
    private static Comparable<?> parseValue(Comparable<?> kind, String text) {
        if (kind instanceof Boolean) return Boolean.parseBoolean(text);
        if (kind instanceof Integer) return Integer.parseInt(text);
        if (kind instanceof Enum<?> e) {
            for (Enum<?> constant : e.getDeclaringClass().getEnumConstants()) {
                if (valueName(constant).equals(text)) return constant;
            }
        }
        return null;
    }
}
