// Plain stand-in for the game (net.minecraft.world.entity.EntityEquipment), not the real thing.
package net.minecraft.world.entity;

import com.mojang.serialization.Codec;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import net.minecraft.world.item.ItemStack;

/** The stacks an entity wears or holds, by slot. */
public class EntityEquipment {
    /** A map from slot name ("head", "offhand"...) to stack. */
    public static final Codec<EntityEquipment> CODEC = Codec.of(equipment -> {
        Map<String, Object> out = new LinkedHashMap<>();
        equipment.items.forEach((slot, stack) -> out.put(slot.name().toLowerCase(Locale.ROOT), ItemStack.CODEC.encodePlain(stack)));
        return out;
    }, plain -> {
        if (!(plain instanceof Map<?, ?> in)) throw new IllegalArgumentException("not a map: " + plain);
        EntityEquipment equipment = new EntityEquipment();
        // An unknown slot name makes valueOf throw IllegalArgumentException here, whereas a codec
        // in the game reports a failed decode as an error result instead.
        in.forEach((name, stack) -> equipment.set(EquipmentSlot.valueOf(String.valueOf(name).toUpperCase(Locale.ROOT)),
                ItemStack.CODEC.decodePlain(stack)));
        return equipment;
    });

    private final Map<EquipmentSlot, ItemStack> items = new EnumMap<>(EquipmentSlot.class);

    public EntityEquipment() {
    }

    public ItemStack get(EquipmentSlot slot) {
        return items.getOrDefault(slot, ItemStack.EMPTY);
    }

    public ItemStack set(EquipmentSlot slot, ItemStack stack) {
        ItemStack old = get(slot);
        if (stack == null || stack.isEmpty()) items.remove(slot);
        else items.put(slot, stack);
        return old;
    }

    public boolean isEmpty() {
        for (ItemStack stack : items.values()) {
            if (!stack.isEmpty()) return false;
        }
        return true;
    }

    public void clear() {
        items.clear();
    }
}
