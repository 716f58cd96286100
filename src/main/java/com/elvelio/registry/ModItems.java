/*
 * Registers the mod's standalone items under the elvelio namespace, each built by a factory from
 * its properties through the public register helper. Components set here with component(...)
 * become defaults on every new stack, and stack code can overwrite them later. The Pog gets a
 * multi-tool component built by pogTool while the class is still initializing its fields.
 */
package com.elvelio.registry;

import com.elvelio.builder.BuilderItem;
import com.elvelio.magnet.MagnetItem;
import com.elvelio.magnet.MagnetLogic;
import com.elvelio.planter.PlanterItem;
import com.elvelio.pog.PogItem;
import com.elvelio.spawner.SoulItem;
import com.elvelio.tnt.DetonatorItem;

import java.util.List;
import java.util.function.Function;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.level.block.Block;

/** Items du mod. Appeler {@link #init()} depuis onInitialize. */
public final class ModItems {

    private ModItems() {
    }

    /**
     * Each planter tier pairs its own PlanterItem argument with its own maximum durability. Only
     * the netherite one is also fire resistant.
     */
    public static final Item PLANTER_FER = register("planter_fer",
            p -> new PlanterItem(p, 3), new Item.Properties().durability(250));
    public static final Item PLANTER_OR = register("planter_or",
            p -> new PlanterItem(p, 5), new Item.Properties().durability(32));
    public static final Item PLANTER_DIAMANT = register("planter_diamant",
            p -> new PlanterItem(p, 8), new Item.Properties().durability(1561));
    public static final Item PLANTER_NETHERITE = register("planter_netherite",
            p -> new PlanterItem(p, 12), new Item.Properties().durability(2031).fireResistant());

    /**
     * pickaxe() applies the netherite pickaxe defaults, and the later TOOL component replaces its
     * tool part. Stacks passed through Pog.refresh carry their own attribute modifiers, which take
     * the place of those that pickaxe() supplies.
     */
    public static final Item POG = register("pog", PogItem::new,
            new Item.Properties()
                    .pickaxe(ToolMaterial.NETHERITE, 1f, -2.8f)
                    // Remplace l'outil pioche par l'outil multi-usage du Pog.
                    .component(DataComponents.TOOL, pogTool()));

    public static final Item DETONATEUR = register("detonateur", DetonatorItem::new,
            new Item.Properties().stacksTo(1));

    /**
     * These are item defaults, so a new magnet starts switched off, without glint and showing the
     * inactive lore until its own stack components change.
     */
    public static final Item AIMANT = register("aimant", MagnetItem::new,
            new Item.Properties().durability(MagnetLogic.DURABILITY)
                    // Réparable à l'enclume avec des lingots de fer.
                    .repairable(Items.IRON_INGOT)
                    // Désactivé par défaut.
                    .component(ModComponents.MAGNET_ACTIVE, false)
                    // Pas de glint par défaut.
                    .component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, false)
                    // Lore de l'état inactif.
                    .component(DataComponents.LORE, MagnetLogic.lore(false)));

    /**
     * The initial lore is built from the same default size and wall flag as the components, so a
     * new builder's text matches its state.
     */
    public static final Item BATISSEUR = register("batisseur", BuilderItem::new,
            new Item.Properties().stacksTo(1)
                    .component(ModComponents.BUILDER_SIZE, BuilderItem.DEFAULT_SIZE)
                    .component(ModComponents.BUILDER_WALL, BuilderItem.DEFAULT_WALL)
                    .component(DataComponents.LORE, BuilderItem.lore(BuilderItem.DEFAULT_SIZE, BuilderItem.DEFAULT_WALL)));

    public static final Item COLLECTEUR = register("collecteur", Item::new,
            new Item.Properties().durability(1561));

    public static final Item AME = register("ame", SoulItem::new, new Item.Properties().stacksTo(64));

    public static void init() {
        // Forcer le chargement de la classe dans l'init du mod.
    }

    /** Outil du Pog : pioche, pelle, hache et houe à la vitesse de la netherite. */
    private static Tool pogTool() {
        // The bootstrap lookup lets block tags be referenced here, while items are still being
        // registered.
        HolderGetter<Block> blocks =
                BuiltInRegistries.acquireBootstrapRegistrationLookup(BuiltInRegistries.BLOCK);
        // Every mining rule uses this fixed speed, and the Pog's BLOCK_BREAK_SPEED modifier
        // rescales it. For example, at level 10 desiredMiningSpeed is 10, so the modifier is 10 /
        // 9.0 - 1 ≈ 0.111 on a multiplied base. With a speed of 9, that yields about 10.
        float speed = ToolMaterial.NETHERITE.speed();
        // Each lookup takes the first rule in the list that sets the value asked for. The deny
        // rule sets only the drop flag, so a block in that tag still mines at a later rule's speed
        // but drops nothing. The trailing arguments are a default speed of 1.0, 1 damage per
        // block, and breaking allowed in creative.
        return new Tool(
                List.of(
                        // Blocs hors de portée d'un outil en netherite : pas de drop.
                        Tool.Rule.deniesDrops(blocks.getOrThrow(BlockTags.INCORRECT_FOR_NETHERITE_TOOL)),
                        Tool.Rule.minesAndDrops(blocks.getOrThrow(BlockTags.MINEABLE_WITH_PICKAXE), speed),
                        Tool.Rule.minesAndDrops(blocks.getOrThrow(BlockTags.MINEABLE_WITH_SHOVEL), speed),
                        Tool.Rule.minesAndDrops(blocks.getOrThrow(BlockTags.MINEABLE_WITH_AXE), speed),
                        Tool.Rule.minesAndDrops(blocks.getOrThrow(BlockTags.MINEABLE_WITH_HOE), speed)
                ),
                1.0f, 1, true);
    }

    public static Item register(String name, Function<Item.Properties, Item> factory, Item.Properties props) {
        Identifier id = Identifier.fromNamespaceAndPath("elvelio", name);
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, id);
        // The key is set on the properties before the factory runs, so the item is built with its
        // id. These names share the elvelio item namespace with the BlockItems from ModBlocks, so
        // a name used in both places would collide in the item registry.
        Item item = factory.apply(props.setId(key));
        return Registry.register(BuiltInRegistries.ITEM, key, item);
    }
}
