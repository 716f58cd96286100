// Plain stand-in for the game (net.minecraft.world.level.block.Block), not the real thing.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_ALL = 3;

    /** Every state given a number by getId, in order. */
    private static final List<BlockState> STATE_IDS = new ArrayList<>();

    private BlockState defaultState;

    public Block(Properties properties) {
        super(properties);
        this.defaultState = new BlockState(this, Map.of());
        for (var tag : properties.tags()) tag.add(this);
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState();
    }

    /** Called before a player breaks the block; returns the state that is broken. */
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        return state;
    }

    /** Called after an explosion removed the block. */
    public void wasExploded(ServerLevel level, BlockPos pos, Explosion explosion) {
    }

    @Override
    public Item asItem() {
        return Item.BY_BLOCK.getOrDefault(this, Items.AIR);
    }

    public String getDescriptionId() {
        return properties.id() == null ? "block.unknown"
                : "block." + properties.id().identifier().getNamespace() + "." + properties.id().identifier().getPath();
    }

    public Component getName() {
        return Component.translatable(getDescriptionId());
    }

    /** Loot tables are not rebuilt: a block drops its own item, if it has one. */
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos,
                                           @Nullable BlockEntity blockEntity) {
        Item item = state.getBlock().asItem();
        return item == Items.AIR ? List.of() : List.of(new ItemStack(item));
    }

    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos,
                                           @Nullable BlockEntity blockEntity, @Nullable Entity breaker, ItemStack tool) {
        return getDrops(state, level, pos, blockEntity);
    }

    /** Drops the stack as an item entity at the middle of the block. */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        if (stack.isEmpty()) return;
        level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
    }

    public static int getId(BlockState state) {
        synchronized (STATE_IDS) {
            int id = STATE_IDS.indexOf(state);
            if (id < 0) {
                STATE_IDS.add(state);
                id = STATE_IDS.size() - 1;
            }
            return id;
        }
    }

    @Override
    public String toString() {
        return "Block{" + (properties.id() == null ? "?" : properties.id().identifier()) + "}";
    }
}
