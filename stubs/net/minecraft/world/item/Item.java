// Plain stand-in for the game (net.minecraft.world.item.Item), not the real thing.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
    /** The item of each block, filled by BlockItem. */
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    final Map<DataComponentType<?>, Object> components;
    private final ResourceKey<Item> key;
    private final String descriptionId;
    final Item repairItem;
    private final int maxStackSize;

    public Item(Properties properties) {
        this.components = new LinkedHashMap<>(properties.components);
        this.key = properties.id;
        this.repairItem = properties.repairItem;
        this.maxStackSize = properties.maxStackSize;
        String id = "unknown";
        if (key != null) {
            Identifier loc = key.identifier();
            id = loc.getNamespace() + "." + loc.getPath().replace('/', '.');
        }
        this.descriptionId = (properties.blockDescriptionPrefix ? "block." : "item.") + id;
        if (!components.containsKey(DataComponents.ITEM_NAME)) {
            components.put(DataComponents.ITEM_NAME, Component.translatable(descriptionId));
        }
    }

    @Override
    public Item asItem() {
        return this;
    }

    public Component getName(ItemStack stack) {
        return stack.getOrDefault(DataComponents.ITEM_NAME, Component.translatable(descriptionId));
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, EquipmentSlot slot) {
    }

    /** The picture a stack's tooltip shows under its lines (a bundle's contents...); none by default. */
    public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
        return Optional.empty();
    }

    @Override
    public String toString() {
        return key == null ? "item" : key.identifier().toString();
    }

    public static class Properties {
        final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();
        ResourceKey<Item> id;
        boolean blockDescriptionPrefix;
        Item repairItem;
        int maxStackSize = 64;

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }

        public Properties stacksTo(int max) {
            // Kept as a field, not as the max-stack-size component the game sets, so a stack's own
            // components never change its limit here.
            this.maxStackSize = max;
            return this;
        }

        public Properties durability(int max) {
            component(DataComponents.MAX_DAMAGE, max);
            this.maxStackSize = 1;
            return component(DataComponents.DAMAGE, 0);
        }

        /** Fire and lava do not destroy the item's drops; nothing burns items here, so nothing to keep. */
        public Properties fireResistant() {
            return this;
        }

        public Properties repairable(Item item) {
            // Kept as a field; the game stores a repairable component on the item instead.
            this.repairItem = item;
            return this;
        }

        /**
         * A pickaxe of the material: its durability and its tool (no drops from the blocks beyond
         * the material, the pickaxe blocks at the material's speed). The attack values are not kept.
         */
        public Properties pickaxe(ToolMaterial material, float attackDamage, float attackSpeed) {
            durability(material.durability());
            return component(DataComponents.TOOL, new Tool(List.of(
                    Tool.Rule.deniesDrops(BuiltInRegistries.BLOCK.getOrThrow(material.incorrectBlocksForDrops())),
                    Tool.Rule.minesAndDrops(BuiltInRegistries.BLOCK.getOrThrow(BlockTags.MINEABLE_WITH_PICKAXE),
                            material.speed())), 1.0F, 1, true));
        }

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties useBlockDescriptionPrefix() {
            this.blockDescriptionPrefix = true;
            return this;
        }
    }
}
