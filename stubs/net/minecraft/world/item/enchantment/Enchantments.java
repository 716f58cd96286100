// Plain stand-in for the game (net.minecraft.world.item.enchantment.Enchantments), not the real thing.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Keys of the game's enchantments, and their definitions (only those the mod names). */
public final class Enchantments {
    public static final ResourceKey<Enchantment> EFFICIENCY = key("efficiency");
    public static final ResourceKey<Enchantment> SILK_TOUCH = key("silk_touch");
    public static final ResourceKey<Enchantment> UNBREAKING = key("unbreaking");
    public static final ResourceKey<Enchantment> FORTUNE = key("fortune");
    public static final ResourceKey<Enchantment> INFINITY = key("infinity");
    public static final ResourceKey<Enchantment> MENDING = key("mending");
    public static final ResourceKey<Enchantment> LOYALTY = key("loyalty");
    public static final ResourceKey<Enchantment> RIPTIDE = key("riptide");
    public static final ResourceKey<Enchantment> CHANNELING = key("channeling");

    private Enchantments() {
    }

    private static ResourceKey<Enchantment> key(String name) {
        return ResourceKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace(name));
    }

    /**
     * The game's own enchantments, as its built-in data defines them: max level, anvil cost and the
     * stand-in's items they go on (mining tools, and every damageable item for the durability ones).
     */
    public static void bootstrap(Registry<Enchantment> registry) {
        Set<Identifier> tools = ids("netherite_pickaxe");
        Set<Identifier> durable = ids("netherite_pickaxe", "iron_sword", "netherite_chestplate", "elytra", "flint_and_steel");
        register(registry, EFFICIENCY, tools, 5, 1);
        register(registry, SILK_TOUCH, tools, 1, 8);
        register(registry, UNBREAKING, durable, 3, 2);
        register(registry, FORTUNE, tools, 3, 4);
        // Infinity, loyalty, riptide and channeling go on no item here, unlike the game, where
        // infinity fits bows and the other three fit tridents.
        register(registry, INFINITY, Set.of(), 1, 8);
        register(registry, MENDING, durable, 1, 4);
        register(registry, LOYALTY, Set.of(), 3, 1);
        register(registry, RIPTIDE, Set.of(), 3, 4);
        register(registry, CHANNELING, Set.of(), 1, 8);
    }

    private static void register(Registry<Enchantment> registry, ResourceKey<Enchantment> key, Set<Identifier> items,
                                 int maxLevel, int anvilCost) {
        // A key that is already registered is skipped here; the game's registry refuses a second
        // entry under the same key.
        if (registry.containsKey(key.identifier())) return;
        Component name = Component.translatable("enchantment.minecraft." + key.identifier().getPath());
        Registry.register(registry, key, new Enchantment(name, items, maxLevel, anvilCost));
    }

    private static Set<Identifier> ids(String... names) {
        Set<Identifier> ids = new LinkedHashSet<>();
        for (String name : names) ids.add(Identifier.withDefaultNamespace(name));
        return ids;
    }
}
