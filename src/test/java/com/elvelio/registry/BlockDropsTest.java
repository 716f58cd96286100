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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BlockDropsTest {

    @TempDir
    Path dir;

    @Test
    void eachOfTheModsBlocksDropsItselfWhenBroken() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerPlayer p = server.join("Breaker", true);
        ServerLevel level = p.level();
        List<Block> blocks = new ArrayList<>(List.of(ModBlocks.ELEVATOR, ModBlocks.FUSION_TABLE,
                ModBlocks.SOUL_SPAWNER, ModBlocks.DUPLICATOR, ModBlocks.SORTER));
        blocks.addAll(ModBlocks.TNTS.values());
        for (int i = 0; i < blocks.size(); i++) {
            BlockPos pos = new BlockPos(3 * i, 64, 6);
            level.setBlock(pos, blocks.get(i).defaultBlockState(), 3);
            p.gameMode.destroyBlock(pos);
            List<String> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1)).stream()
                    .map(ItemEntity::getItem).map(s -> s.getCount() + " " + s.getItem()).toList();
            assertEquals(List.of("1 " + new ItemStack(blocks.get(i)).getItem()), drops);
        }
        server.stop();
    }
}
