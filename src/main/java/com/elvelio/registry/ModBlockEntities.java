/*
 * Registers three block entity types in the elvelio namespace, each tied to one block from
 * ModBlocks and built from that block entity's constructor reference. The registration runs in the
 * static field initializers, so it happens the first time the class is touched, and init() only
 * provides that touch.
 */
package com.elvelio.registry;

import com.elvelio.duplicator.DuplicatorBlockEntity;
import com.elvelio.sorter.SorterBlockEntity;
import com.elvelio.spawner.SoulSpawnerBlockEntity;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** Types de block entities du mod. */
public final class ModBlockEntities {

    private ModBlockEntities() {
    }

    /**
     * Reading ModBlocks.SOUL_SPAWNER here loads ModBlocks first if it is not loaded yet, so the
     * block exists before its entity type is built around it.
     */
    public static final BlockEntityType<SoulSpawnerBlockEntity> SOUL_SPAWNER = Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE,
            Identifier.fromNamespaceAndPath("elvelio", "soul_spawner"),
            FabricBlockEntityTypeBuilder.create(SoulSpawnerBlockEntity::new, new Block[]{ModBlocks.SOUL_SPAWNER}).build()
    );

    public static final BlockEntityType<DuplicatorBlockEntity> DUPLICATOR = Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE,
            Identifier.fromNamespaceAndPath("elvelio", "duplicator"),
            FabricBlockEntityTypeBuilder.create(DuplicatorBlockEntity::new, new Block[]{ModBlocks.DUPLICATOR}).build()
    );

    public static final BlockEntityType<SorterBlockEntity> SORTER = Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE,
            Identifier.fromNamespaceAndPath("elvelio", "sorter"),
            FabricBlockEntityTypeBuilder.create(SorterBlockEntity::new, new Block[]{ModBlocks.SORTER}).build()
    );

    public static void init() {
    }
}
