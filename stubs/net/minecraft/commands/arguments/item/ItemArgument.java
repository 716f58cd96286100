// Plain stand-in for the game (net.minecraft.commands.arguments.item.ItemArgument), not the real thing.
package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/** An item id ("diamond" or "minecraft:diamond"), looked up in the item registry. */
public class ItemArgument implements ArgumentType<ItemInput> {
    private ItemArgument() {
    }

    /**
     * The context is ignored in this stub, while the game's item argument reads items and
     * components through it.
     */
    public static ItemArgument item(CommandBuildContext context) {
        return new ItemArgument();
    }

    public static ItemInput getItem(CommandContext<?> context, String name) {
        return context.getArgument(name, ItemInput.class);
    }

    @Override
    public ItemInput parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Only a bare word is read here, so no component list after the id (such as [damage=5]) is
        // parsed, unlike the game's item argument, which accepts one.
        String text = reader.readWord();
        Identifier id = Identifier.tryParse(text);
        Optional<Item> item = id == null ? Optional.empty() : BuiltInRegistries.ITEM.getOptional(id);
        if (item.isEmpty()) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Unknown item '" + text + "'", reader);
        }
        return new ItemInput(new ItemInput.Ref(item.get()));
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        List<String> ids = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            String id = BuiltInRegistries.ITEM.getKey(item).toString();
            ids.add(id);
            if (id.startsWith("minecraft:")) ids.add(id.substring("minecraft:".length()));
        }
        return SharedSuggestionProvider.suggest(ids, builder);
    }
}
