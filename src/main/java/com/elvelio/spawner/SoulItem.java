/*
 * Names a soul stack after its stored entity type: the string component is parsed as an identifier
 * and looked up in the entity registry, and if no type is stored or either step fails, the item's
 * default name is used.
 */
package com.elvelio.spawner;

import com.elvelio.registry.ModComponents;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * A soul item. When the stored entity type is known, the item is named after
 * that entity.
 */
public class SoulItem extends Item {

    public SoulItem(Properties properties) {
        super(properties);
    }

    @Override
    public Component getName(ItemStack stack) {
        String id = stack.get(ModComponents.SOUL_TYPE);
        if (id != null) {
            // tryParse yields null for a malformed id, which ofNullable turns into an empty
            // Optional instead of a registry lookup.
            var type = Optional.ofNullable(Identifier.tryParse(id))
                    .flatMap(BuiltInRegistries.ENTITY_TYPE::getOptional);
            if (type.isPresent()) {
                return Component.translatable("item.elvelio.soul.named", type.get().getDescription());
            }
        }
        return super.getName(stack);
    }
}
