// Plain stand-in for the game (net.minecraft.commands.arguments.item.ItemInput), not the real thing.
package net.minecraft.commands.arguments.item;

import net.minecraft.world.item.Item;

/** The item named in a command. */
public record ItemInput(Ref item) {
    /** The item reference; {@code value()} gives the item. */
    public record Ref(Item value) {
    }
}
