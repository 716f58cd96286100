/*
 * Creates each block of the mod together with a BlockItem under the same elvelio id, keeping the
 * blocks in static fields as the class initializes. The private register helper handles every
 * entry, and the power TNT variants come from a loop over TntTier into a read-only map. Fields
 * initialize in source order, so registration follows the declarations, with the TNT blocks last.
 */
package com.elvelio.registry;

import com.elvelio.duplicator.DuplicatorBlock;
import com.elvelio.elevator.ElevatorBlock;
import com.elvelio.sorter.SorterBlock;
import com.elvelio.spawner.SoulSpawnerBlock;
import com.elvelio.tnt.PowerTntBlock;
import com.elvelio.tnt.TntTier;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** Blocs + BlockItems du mod. Appeler {@link #init()} depuis onInitialize. */
public final class ModBlocks {

    private ModBlocks() {
    }

    public static final Block ELEVATOR = register("elevator", ElevatorBlock::new,
            BlockBehaviour.Properties.of().strength(0.8f).sound(SoundType.METAL));

    /** Table de fusion, retirée du jeu (voir {@link #isRetired}). */
    public static final Block FUSION_TABLE = register("fusion_table", Block::new,
            BlockBehaviour.Properties.of().strength(2.5f).sound(SoundType.WOOD));
    public static final Block SOUL_SPAWNER = register("soul_spawner", SoulSpawnerBlock::new,
            BlockBehaviour.Properties.of().strength(5.0f).requiresCorrectToolForDrops().sound(SoundType.METAL).noOcclusion());
    public static final Block DUPLICATOR = register("duplicator", DuplicatorBlock::new,
            BlockBehaviour.Properties.of().strength(5.0f).requiresCorrectToolForDrops().sound(SoundType.METAL).noOcclusion());
    public static final Block SORTER = register("sorter", SorterBlock::new,
            BlockBehaviour.Properties.of().strength(3.5f).requiresCorrectToolForDrops().sound(SoundType.METAL));

    /** TNT de puissance : une instance de {@link PowerTntBlock} par palier de {@link TntTier}. */
    public static final Map<TntTier, Block> TNTS = registerTnts();

    private static Map<TntTier, Block> registerTnts() {
        // EnumMap keeps its keys in enum declaration order, and the wrapper returned below stops
        // callers from adding or removing tiers.
        EnumMap<TntTier, Block> map = new EnumMap<>(TntTier.class);
        for (TntTier tier : TntTier.values()) {
            // Each tier's id() supplies the registry name, and the lambda captures the current
            // tier, so every PowerTntBlock is built for its own tier.
            map.put(tier, register(tier.id(), props -> new PowerTntBlock(tier, props),
                    BlockBehaviour.Properties.of().instabreak().sound(SoundType.GRASS).ignitedByLava()));
        }
        return Collections.unmodifiableMap(map);
    }

    /** Indique si l'item correspond à un bloc retiré du jeu ({@link #FUSION_TABLE}). */
    public static boolean isRetired(Item item) {
        // True only for the fusion table's item. The block and its BlockItem are still registered
        // like the others, so the id still resolves.
        return item == FUSION_TABLE.asItem();
    }

    public static void init() {
        // Forcer le chargement de la classe dans l'init du mod.
    }

    private static Block register(String name, Function<BlockBehaviour.Properties, Block> factory,
                                  BlockBehaviour.Properties props) {
        Identifier id = Identifier.fromNamespaceAndPath("elvelio", name);
        ResourceKey<Block> blockKey = ResourceKey.create(Registries.BLOCK, id);
        ResourceKey<Item> itemKey = ResourceKey.create(Registries.ITEM, id);

        // The block key is set on the properties before the factory runs, so the block is
        // constructed already carrying its id.
        Block block = factory.apply(props.setId(blockKey));
        // The item gets its own key under the same id, and useBlockDescriptionPrefix makes it
        // reuse the block's translation key.
        BlockItem blockItem = new BlockItem(block, new Item.Properties().setId(itemKey).useBlockDescriptionPrefix());

        // The item is registered before the block, and the returned instance from the block
        // registry is what the static fields hold.
        Registry.register(BuiltInRegistries.ITEM, itemKey, blockItem);
        return Registry.register(BuiltInRegistries.BLOCK, blockKey, block);
    }
}
