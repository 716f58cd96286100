// Plain stand-in for the game (net.minecraft.world.level.block.Blocks), not the real thing.
package net.minecraft.world.level.block;

import java.util.function.Function;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.PushReaction;

/** The game's blocks that the mod names (and those of the items it names), registered under minecraft:. */
public final class Blocks {
    /**
     * Air here is a plain Block, while the game registers it as AirBlock; grass block, farmland,
     * melon, pumpkin, the attached stems, crafting table and piston head are also plain Blocks
     * here, so they lack the game's own behavior for them, such as farmland turning to dirt.
     */
    public static final Block AIR = register("air", Block::new,
            Properties.of().air().replaceable().noCollision());
    /**
     * Tags are attached through Properties in this stub; in the game, block tags such as the
     * mineable ones are loaded from data pack tag files, and Properties has no tag method.
     */
    public static final Block STONE = register("stone", Block::new,
            Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops().tag(BlockTags.MINEABLE_WITH_PICKAXE));
    public static final Block GRASS_BLOCK = register("grass_block", Block::new,
            Properties.of().strength(0.6F).sound(SoundType.GRASS).tag(BlockTags.MINEABLE_WITH_SHOVEL));
    public static final Block DIRT = register("dirt", Block::new,
            Properties.of().strength(0.5F).sound(SoundType.GRASS).tag(BlockTags.MINEABLE_WITH_SHOVEL));
    public static final Block COARSE_DIRT = register("coarse_dirt", Block::new,
            Properties.of().strength(0.5F).sound(SoundType.GRASS).tag(BlockTags.MINEABLE_WITH_SHOVEL));
    public static final Block DIRT_PATH = register("dirt_path", Block::new,
            Properties.of().strength(0.65F).sound(SoundType.GRASS).tag(BlockTags.MINEABLE_WITH_SHOVEL));
    public static final Block FARMLAND = register("farmland", Block::new,
            Properties.of().strength(0.6F).sound(SoundType.GRASS).tag(BlockTags.MINEABLE_WITH_SHOVEL));
    public static final Block SHORT_GRASS = register("short_grass", Block::new,
            Properties.of().instabreak().noCollision().replaceable().sound(SoundType.GRASS));
    public static final Block BUSH = register("bush", Block::new,
            Properties.of().instabreak().noCollision().replaceable().sound(SoundType.GRASS));
    public static final Block LEAF_LITTER = register("leaf_litter", Block::new,
            Properties.of().instabreak().noCollision().replaceable().sound(SoundType.GRASS));
    public static final Block VINE = register("vine", VineBlock::new,
            Properties.of().strength(0.2F).noCollision().replaceable().sound(SoundType.GRASS).tag(BlockTags.MINEABLE_WITH_AXE));
    public static final Block WHEAT = register("wheat", CropBlock::new,
            Properties.of().instabreak().noCollision().sound(SoundType.GRASS));
    public static final Block CARROTS = register("carrots", CropBlock::new,
            Properties.of().instabreak().noCollision().sound(SoundType.GRASS));
    public static final Block POTATOES = register("potatoes", CropBlock::new,
            Properties.of().instabreak().noCollision().sound(SoundType.GRASS));
    public static final Block BEETROOTS = register("beetroots", CropBlock::new,
            Properties.of().instabreak().noCollision().sound(SoundType.GRASS));
    public static final Block MELON = register("melon", Block::new,
            Properties.of().strength(1.0F).sound(SoundType.WOOD).tag(BlockTags.MINEABLE_WITH_AXE));
    public static final Block PUMPKIN = register("pumpkin", Block::new,
            Properties.of().strength(1.0F).sound(SoundType.WOOD).tag(BlockTags.MINEABLE_WITH_AXE));
    public static final Block ATTACHED_MELON_STEM = register("attached_melon_stem", Block::new,
            Properties.of().instabreak().noCollision().sound(SoundType.WOOD));
    public static final Block ATTACHED_PUMPKIN_STEM = register("attached_pumpkin_stem", Block::new,
            Properties.of().instabreak().noCollision().sound(SoundType.WOOD));
    public static final Block OBSIDIAN = register("obsidian", Block::new,
            Properties.of().strength(50.0F, 1200.0F).requiresCorrectToolForDrops().tag(BlockTags.MINEABLE_WITH_PICKAXE));
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", Block::new,
            Properties.of().strength(50.0F, 1200.0F).requiresCorrectToolForDrops().tag(BlockTags.MINEABLE_WITH_PICKAXE));
    public static final Block CRAFTING_TABLE = register("crafting_table", Block::new,
            Properties.of().strength(2.5F).sound(SoundType.WOOD).tag(BlockTags.MINEABLE_WITH_AXE));
    public static final Block CHEST = register("chest", ChestBlock::new,
            Properties.of().strength(2.5F).sound(SoundType.WOOD).tag(BlockTags.MINEABLE_WITH_AXE));
    public static final Block ENDER_CHEST = register("ender_chest", EnderChestBlock::new,
            Properties.of().strength(22.5F, 600.0F).requiresCorrectToolForDrops().tag(BlockTags.MINEABLE_WITH_PICKAXE));
    public static final Block SHULKER_BOX = register("shulker_box", ShulkerBoxBlock::new,
            Properties.of().strength(2.0F));
    public static final Block HOPPER = register("hopper", HopperBlock::new,
            Properties.of().strength(3.0F, 4.8F).requiresCorrectToolForDrops().tag(BlockTags.MINEABLE_WITH_PICKAXE));
    public static final Block PLAYER_HEAD = register("player_head", SkullBlock::new,
            Properties.of().strength(1.0F).pushReaction(PushReaction.DESTROY));
    public static final Block SPAWNER = register("spawner", SpawnerBlock::new,
            Properties.of().strength(5.0F).requiresCorrectToolForDrops().noOcclusion().tag(BlockTags.MINEABLE_WITH_PICKAXE));
    public static final Block TNT = register("tnt", TntBlock::new,
            Properties.of().instabreak().sound(SoundType.GRASS).ignitedByLava());
    public static final Block BARRIER = register("barrier", Block::new,
            Properties.of().strength(-1.0F, 3600000.8F));
    public static final Block BRICKS = register("bricks", Block::new,
            Properties.of().strength(2.0F, 6.0F).requiresCorrectToolForDrops().tag(BlockTags.MINEABLE_WITH_PICKAXE));
    // Named by the mod's help screen (AjoutsScreen) and tagged as the mod reads it (BlockTags.ANVIL).
    public static final Block ANVIL = register("anvil", Block::new,
            Properties.of().strength(5.0F, 1200.0F).requiresCorrectToolForDrops().tag(BlockTags.ANVIL).tag(BlockTags.MINEABLE_WITH_PICKAXE));

    // Named by no mod code: the redstone and piston through which a player lights the mod's TNT and pushes at graves.
    public static final Block REDSTONE_BLOCK = register("redstone_block", PoweredBlock::new,
            Properties.of().strength(5.0F, 6.0F).requiresCorrectToolForDrops().tag(BlockTags.MINEABLE_WITH_PICKAXE));
    public static final Block PISTON = register("piston", PistonBaseBlock::new, Properties.of().strength(1.5F));
    public static final Block PISTON_HEAD = register("piston_head", Block::new, Properties.of().strength(1.5F));

    private Blocks() {
    }

    private static Block register(String name, Function<Properties, Block> factory, Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(properties.setId(key)));
    }
}
