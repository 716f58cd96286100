// Plain stand-in for the game (net.minecraft.world.item.Items), not the real thing.
package net.minecraft.world.item;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class Items {
    public static final Item AIR = item("air", new Item.Properties());
    public static final Item STONE = block("stone", Blocks.STONE);
    public static final Item GRASS_BLOCK = block("grass_block", Blocks.GRASS_BLOCK);
    /**
     * A plain item here, not a block item as in the game, so it cannot be placed and its name key
     * starts with item. rather than block.
     */
    public static final Item BRICKS = item("bricks", new Item.Properties());
    /**
     * Barrier too is a plain item here, while the game's barrier is a block item.
     */
    public static final Item BARRIER = item("barrier", new Item.Properties());
    public static final Item PLAYER_HEAD = block("player_head", Blocks.PLAYER_HEAD);
    public static final Colored STAINED_GLASS_PANE = new Colored(item("gray_stained_glass_pane", new Item.Properties()));
    public static final Item WHEAT_SEEDS = plant("wheat_seeds", Blocks.WHEAT);
    public static final Item BEETROOT_SEEDS = plant("beetroot_seeds", Blocks.BEETROOTS);
    public static final Item CARROT = plant("carrot", Blocks.CARROTS);
    public static final Item POTATO = plant("potato", Blocks.POTATOES);
    public static final Item BONE_MEAL = item("bone_meal", new Item.Properties());
    public static final Item IRON_INGOT = item("iron_ingot", new Item.Properties());
    public static final Item EMERALD = item("emerald", new Item.Properties());
    public static final Item PAPER = item("paper", new Item.Properties());
    public static final Item FIRE_CHARGE = item("fire_charge", new Item.Properties());
    public static final Item FLINT_AND_STEEL = item("flint_and_steel", new Item.Properties().durability(64));
    public static final Item IRON_SWORD = item("iron_sword", new Item.Properties().durability(250).repairable(IRON_INGOT));
    public static final Item NETHERITE_CHESTPLATE = item("netherite_chestplate", new Item.Properties().durability(592).fireResistant()
            .component(DataComponents.EQUIPPABLE, Equippable.builder(EquipmentSlot.CHEST).build()));
    public static final Item ELYTRA = item("elytra", new Item.Properties().durability(432)
            .component(DataComponents.GLIDER, Unit.INSTANCE)
            .component(DataComponents.EQUIPPABLE, Equippable.builder(EquipmentSlot.CHEST).setDamageOnHurt(false).build()));
    public static final Item SADDLE = item("saddle", new Item.Properties().stacksTo(1));
    public static final Item TOTEM_OF_UNDYING = item("totem_of_undying", new Item.Properties().stacksTo(1));
    public static final Item ENCHANTED_BOOK = item("enchanted_book", new Item.Properties().stacksTo(1));
    // Named by the mod's recipe files (data/elvelio/recipe).
    public static final Item QUARTZ_BLOCK = item("quartz_block", new Item.Properties());
    public static final Item SMOOTH_QUARTZ = item("smooth_quartz", new Item.Properties());
    /**
     * Stacks to 64 here; in the game ender pearls stack only to 16.
     */
    public static final Item ENDER_PEARL = item("ender_pearl", new Item.Properties());
    public static final Item REDSTONE = item("redstone", new Item.Properties());
    public static final Item STICK = item("stick", new Item.Properties());
    public static final Item GUNPOWDER = item("gunpowder", new Item.Properties());
    public static final Item SAND = item("sand", new Item.Properties());
    public static final Item DIAMOND = item("diamond", new Item.Properties());
    public static final Item BLAZE_ROD = item("blaze_rod", new Item.Properties());
    public static final Item IRON_BARS = item("iron_bars", new Item.Properties());
    public static final Item DIAMOND_BLOCK = item("diamond_block", new Item.Properties());
    public static final Item NETHERITE_INGOT = item("netherite_ingot", new Item.Properties());
    public static final Item NETHER_STAR = item("nether_star", new Item.Properties());
    public static final Item HOPPER = block("hopper", Blocks.HOPPER);
    public static final Item CHEST = block("chest", Blocks.CHEST);
    public static final Item SHULKER_BOX = register("shulker_box", p -> new BlockItem(Blocks.SHULKER_BOX, p),
            new Item.Properties().stacksTo(1).useBlockDescriptionPrefix());
    public static final Item TNT = block("tnt", Blocks.TNT);
    public static final Item REDSTONE_BLOCK = block("redstone_block", Blocks.REDSTONE_BLOCK);
    public static final Item CRYING_OBSIDIAN = block("crying_obsidian", Blocks.CRYING_OBSIDIAN);
    public static final Item ANVIL = block("anvil", Blocks.ANVIL);
    // Named by the mod's enchantment files (data/elvelio/enchantment).
    public static final Item NETHERITE_PICKAXE = item("netherite_pickaxe",
            new Item.Properties().pickaxe(ToolMaterial.NETHERITE, 5.0F, -2.8F));
    public static final Item IRON_PICKAXE = item("iron_pickaxe", new Item.Properties().pickaxe(ToolMaterial.IRON, 1.0F, -2.8F));

    static {
        ItemTags.PICKAXES.add(NETHERITE_PICKAXE, IRON_PICKAXE);
    }

    /** A set of items, one per dye colour. */
    public static final class Colored {
        private final Item gray;

        Colored(Item gray) {
            this.gray = gray;
        }

        public Item gray() {
            return gray;
        }
    }

    private static Item item(String name, Item.Properties properties) {
        return register(name, Item::new, properties);
    }

    private static Item block(String name, Block block) {
        return register(name, p -> new BlockItem(block, p), new Item.Properties().useBlockDescriptionPrefix());
    }

    /** An item that plants a block, named after the item. */
    private static Item plant(String name, Block block) {
        return register(name, p -> new BlockItem(block, p), new Item.Properties());
    }

    private static Item register(String name, Function<Item.Properties, Item> factory, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(properties.setId(key)));
    }
}
