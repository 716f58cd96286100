// Plain stand-in for the game (net.minecraft.world.ItemStackWithSlot), not the real thing.
package net.minecraft.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.world.item.ItemStack;

public record ItemStackWithSlot(int slot, ItemStack stack) {
    public static final Codec<ItemStackWithSlot> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("Slot").forGetter(ItemStackWithSlot::slot),
            ItemStack.OPTIONAL_CODEC.fieldOf("item").forGetter(ItemStackWithSlot::stack)
    ).apply(i, ItemStackWithSlot::new));

    public boolean isValidInContainer(int size) {
        return slot >= 0 && slot < size;
    }
}
