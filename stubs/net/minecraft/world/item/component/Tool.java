// Plain stand-in for the game (net.minecraft.world.item.component.Tool), not the real thing.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** A mining tool: rules checked in order, the first one matching the block decides. */
public record Tool(List<Rule> rules, float defaultMiningSpeed, int damagePerBlock, boolean canDestroyBlocksInCreative) {

    public boolean isCorrectForDrops(BlockState state) {
        for (Rule rule : rules) {
            if (rule.matches(state)) return rule.correctForDrops();
        }
        return false;
    }

    public record Rule(HolderSet<Block> blocks, boolean correctForDrops) {
        public static Rule minesAndDrops(HolderSet<Block> blocks, float speed) {
            return new Rule(blocks, true);
        }

        public static Rule deniesDrops(HolderSet<Block> blocks) {
            return new Rule(blocks, false);
        }

        boolean matches(BlockState state) {
            return blocks.contains(new Holder.Direct<>(state.getBlock()));
        }
    }
}
