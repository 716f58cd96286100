/*
 * Checks that each block added by the mod drops one of its own item when broken with an iron
 * pickaxe. It also checks which of them drop nothing when broken by hand. The helper breakAndDrops
 * places a block, breaks it with the player, and returns the dropped stacks nearby as "count item"
 * strings that the tests compare with expected lists.
 */
package com.elvelio.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elvelio.TestGame;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BlockDropsTest {

    @TempDir
    Path dir;

    /** The player breaks a block set at pos: what falls there. */
    static List<String> breakAndDrops(ServerPlayer p, Block block, BlockPos pos) {
        ServerLevel level = p.level();
        level.setBlock(pos, block.defaultBlockState(), 3);
        p.gameMode.destroyBlock(pos);
        // Searches one block around the broken block for item entities. Callers space the blocks
        // three apart so the earlier blocks' drops stay out of this box.
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1)).stream()
                .map(ItemEntity::getItem).map(s -> s.getCount() + " " + s.getItem()).toList();
    }

    @Test
    void eachOfTheModsBlocksDropsItselfWhenBrokenWithAPickaxe() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerPlayer p = server.join("Breaker", true);
        p.getInventory().setSelectedItem(new ItemStack(Items.IRON_PICKAXE));
        List<Block> blocks = new ArrayList<>(List.of(ModBlocks.ELEVATOR, ModBlocks.FUSION_TABLE,
                ModBlocks.SOUL_SPAWNER, ModBlocks.DUPLICATOR, ModBlocks.SORTER));
        // Every TNT variant the mod registers is checked along with the named blocks.
        blocks.addAll(ModBlocks.TNTS.values());
        for (int i = 0; i < blocks.size(); i++) {
            // Each break must give exactly one stack, of one item, matching the block's own item.
            assertEquals(List.of("1 " + new ItemStack(blocks.get(i)).getItem()), breakAndDrops(p, blocks.get(i), new BlockPos(3 * i, 64, 6)));
        }
        // By hand, the blocks that need the correct tool (the mod's mineable/pickaxe tag) drop nothing; the others still drop.
        p.getInventory().setSelectedItem(ItemStack.EMPTY);
        assertEquals(List.of(), breakAndDrops(p, ModBlocks.DUPLICATOR, new BlockPos(0, 64, 12)));
        assertEquals(List.of(), breakAndDrops(p, ModBlocks.SORTER, new BlockPos(3, 64, 12)));
        // The elevator needs no tool to drop, so it still drops itself when broken by hand.
        assertEquals(List.of("1 elvelio:elevator"), breakAndDrops(p, ModBlocks.ELEVATOR, new BlockPos(6, 64, 12)));
        server.stop();
    }
}
