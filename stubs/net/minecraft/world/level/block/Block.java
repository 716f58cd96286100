// Plain stand-in for the game (net.minecraft.world.level.block.Block), not the real thing.
package net.minecraft.world.level.block;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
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

    /** Loot tables read so far, by block id (empty: the classpath has none). */
    private static final Map<Identifier, Optional<JsonObject>> LOOT_TABLES = new HashMap<>();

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

    /**
     * What the block breaks into: its loot table data/<namespace>/loot_table/blocks/<path>.json when
     * the classpath holds one; the game's own blocks, whose tables are not here, drop their item;
     * any other block drops nothing.
     */
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos,
                                           @Nullable BlockEntity blockEntity) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        JsonObject table = lootTable(id);
        if (table != null) return roll(table, level.getRandom());
        Item item = state.getBlock().asItem();
        return item == Items.AIR || !id.getNamespace().equals("minecraft") ? List.of() : List.of(new ItemStack(item));
    }

    /** The block's loot table from the classpath, read once; null when there is none. */
    @Nullable
    private static JsonObject lootTable(Identifier id) {
        synchronized (LOOT_TABLES) {
            return LOOT_TABLES.computeIfAbsent(id, key -> {
                String path = "data/" + key.getNamespace() + "/loot_table/blocks/" + key.getPath() + ".json";
                try (InputStream in = Block.class.getClassLoader().getResourceAsStream(path)) {
                    if (in == null) return Optional.empty();
                    return Optional.of(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }).orElse(null);
        }
    }

    /**
     * Plain item entries only: each pool gives, per roll, one of its "minecraft:item" entries (by
     * weight), one of that item; functions and conditions are not read.
     */
    private static List<ItemStack> roll(JsonObject table, RandomSource random) {
        List<ItemStack> drops = new ArrayList<>();
        for (JsonElement p : table.has("pools") ? table.getAsJsonArray("pools") : new JsonArray()) {
            JsonObject pool = p.getAsJsonObject();
            List<JsonObject> entries = new ArrayList<>();
            int totalWeight = 0;
            for (JsonElement e : pool.getAsJsonArray("entries")) {
                JsonObject entry = e.getAsJsonObject();
                if (!Identifier.parse(entry.get("type").getAsString()).equals(Identifier.withDefaultNamespace("item"))) continue;
                entries.add(entry);
                totalWeight += entry.has("weight") ? entry.get("weight").getAsInt() : 1;
            }
            int rolls = pool.has("rolls") ? pool.get("rolls").getAsInt() : 1;
            for (int r = 0; r < rolls && totalWeight > 0; r++) {
                int pick = random.nextInt(totalWeight);
                for (JsonObject entry : entries) {
                    pick -= entry.has("weight") ? entry.get("weight").getAsInt() : 1;
                    if (pick < 0) {
                        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(entry.get("name").getAsString()));
                        if (item != null && item != Items.AIR) drops.add(new ItemStack(item));
                        break;
                    }
                }
            }
        }
        return drops;
    }

    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos,
                                           @Nullable BlockEntity blockEntity, @Nullable Entity breaker, ItemStack tool) {
        return getDrops(state, level, pos, blockEntity);
    }

    /** Drops the stack as an item entity at the middle of the block, picked up after the default delay. */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        if (stack.isEmpty()) return;
        ItemEntity item = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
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
