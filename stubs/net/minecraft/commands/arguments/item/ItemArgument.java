// Plain stand-in for the game (net.minecraft.commands.arguments.item.ItemArgument), not the real thing.
package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Optional;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/** An item id ("diamond" or "minecraft:diamond"), looked up in the item registry. */
public class ItemArgument implements ArgumentType<ItemInput> {
    private ItemArgument() {
    }

    public static ItemArgument item(CommandBuildContext context) {
        return new ItemArgument();
    }

    public static ItemInput getItem(CommandContext<?> context, String name) {
        return context.getArgument(name, ItemInput.class);
    }

    @Override
    public ItemInput parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String text = reader.readWord();
        Identifier id = Identifier.tryParse(text);
        Optional<Item> item = id == null ? Optional.empty() : BuiltInRegistries.ITEM.getOptional(id);
        if (item.isEmpty()) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Unknown item '" + text + "'", reader);
        }
        return new ItemInput(new ItemInput.Ref(item.get()));
    }

}
