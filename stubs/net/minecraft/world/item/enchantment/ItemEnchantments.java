// Plain stand-in for the game (net.minecraft.world.item.enchantment.ItemEnchantments), not the real thing.
package net.minecraft.world.item.enchantment;

import com.mojang.serialization.Codec;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** The enchantments of a stack with their levels, in the order they were added. */
public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(new Object2IntLinkedOpenHashMap<>());
    /** {enchantment id: level}; ids not in the enchantment registry are left out when read. */
    public static final Codec<ItemEnchantments> CODEC = Codec.of(enchantments -> {
        Map<String, Object> out = new LinkedHashMap<>();
        enchantments.enchantments.forEach((holder, level) -> out.put(holder.getRegisteredName(), level));
        return out;
    }, plain -> {
        if (!(plain instanceof Map<?, ?> map)) throw new IllegalArgumentException("not enchantments: " + plain);
        Mutable read = new Mutable(EMPTY);
        map.forEach((key, level) -> {
            Identifier id = Identifier.tryParse(String.valueOf(key));
            if (id == null) return;
            BuiltInRegistries.registry(Registries.ENCHANTMENT).get(ResourceKey.create(Registries.ENCHANTMENT, id))
                    .ifPresent(holder -> read.set(holder, Codec.INT.decodePlain(level)));
        });
        return read.toImmutable();
    });

    private final Object2IntLinkedOpenHashMap<Holder<Enchantment>> enchantments;

    private ItemEnchantments(Object2IntLinkedOpenHashMap<Holder<Enchantment>> enchantments) {
        this.enchantments = enchantments;
    }

    public int getLevel(Holder<Enchantment> enchantment) {
        return enchantments.getInt(enchantment);
    }

    public Set<Holder<Enchantment>> keySet() {
        return java.util.Collections.unmodifiableSet(enchantments.keySet());
    }

    public Set<Object2IntMap.Entry<Holder<Enchantment>>> entrySet() {
        return java.util.Collections.unmodifiableSet(enchantments.object2IntEntrySet());
    }

    public int size() {
        return enchantments.size();
    }

    public boolean isEmpty() {
        return enchantments.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemEnchantments other && enchantments.equals(other.enchantments);
    }

    @Override
    public int hashCode() {
        return enchantments.hashCode();
    }

    /** A changeable copy; toImmutable gives the component back. */
    public static class Mutable {
        private final Object2IntLinkedOpenHashMap<Holder<Enchantment>> enchantments;

        public Mutable(ItemEnchantments from) {
            this.enchantments = new Object2IntLinkedOpenHashMap<>(from.enchantments);
        }

        /** Sets the level; a level of 0 or less removes the enchantment. */
        public void set(Holder<Enchantment> enchantment, int level) {
            // Any positive level is kept as given here, while the game caps a set level at 255.
            if (level <= 0) enchantments.removeInt(enchantment);
            else enchantments.put(enchantment, level);
        }

        public int getLevel(Holder<Enchantment> enchantment) {
            return enchantments.getInt(enchantment);
        }

        public Set<Holder<Enchantment>> keySet() {
            return enchantments.keySet();
        }

        public ItemEnchantments toImmutable() {
            return enchantments.isEmpty() ? EMPTY : new ItemEnchantments(new Object2IntLinkedOpenHashMap<>(enchantments));
        }
    }
}
