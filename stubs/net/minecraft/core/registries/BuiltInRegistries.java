// Plain stand-in for the game (net.minecraft.core.registries.BuiltInRegistries), not the real thing.
package net.minecraft.core.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** Every registry of the stand-in, built-in or not, kept by key in one map. */
public final class BuiltInRegistries {
    private static final Map<ResourceKey<?>, Registry<?>> ALL = new LinkedHashMap<>();

    public static final Registry<Item> ITEM = add(Registries.ITEM, "air");
    public static final Registry<Block> BLOCK = add(Registries.BLOCK, "air");
    public static final Registry<EntityType<?>> ENTITY_TYPE = add(Registries.ENTITY_TYPE, "pig");
    public static final Registry<MenuType<?>> MENU = add(Registries.MENU, null);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = add(Registries.BLOCK_ENTITY_TYPE, null);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = add(Registries.DATA_COMPONENT_TYPE, null);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = add(Registries.CREATIVE_MODE_TAB, null);

    private BuiltInRegistries() {
    }

    private static <T> Registry<T> add(ResourceKey<Registry<T>> key, String defaultPath) {
        Registry<T> registry = new Registry<>(key, defaultPath == null ? null : Identifier.withDefaultNamespace(defaultPath));
        ALL.put(key, registry);
        return registry;
    }

    /** The registry under this key; one not built in (enchantments, potions...) is made empty on first use. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> Registry<T> registry(ResourceKey<Registry<T>> key) {
        // The game keeps data-driven registries such as enchantments and damage types in the
        // server's registry access, not in BuiltInRegistries; here the first call with a key makes
        // an empty registry, and later calls with that key get the same one.
        return (Registry<T>) ALL.computeIfAbsent(key, k -> new Registry<>(key, null));
    }

    public static <T> HolderGetter<T> acquireBootstrapRegistrationLookup(Registry<T> registry) {
        return registry;
    }
}
