// Plain stand-in for the game (net.minecraft.world.level.block.entity.BlockEntity), not the real thing.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import org.jetbrains.annotations.Nullable;

/** The extra data of a block at one position, kept by the level. */
public class BlockEntity {
    private final BlockEntityType<?> type;
    @Nullable
    protected Level level;
    protected final BlockPos worldPosition;
    protected boolean remove;
    private BlockState blockState;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = state;
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    @Nullable
    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public void setBlockState(BlockState state) {
        this.blockState = state;
    }

    /** Marks the data as changed (the stand-in saves every chunk in memory anyway, so nothing more happens). */
    public void setChanged() {
    }

    public boolean isRemoved() {
        return remove;
    }

    public void setRemoved() {
        this.remove = true;
    }

    protected void saveAdditional(ValueOutput output) {
    }

    /** Writes the block entity as a chunk keeps it: its type id, its position, then saveAdditional. */
    public final void saveWithFullMetadata(ValueOutput output) {
        Identifier id = BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type);
        if (id != null) output.putString("id", id.toString());
        output.putInt("x", worldPosition.getX());
        output.putInt("y", worldPosition.getY());
        output.putInt("z", worldPosition.getZ());
        saveAdditional(output);
    }

    /** Reads back what saveAdditional wrote, when its chunk is read. */
    public final void loadWithComponents(ValueInput input) {
        loadAdditional(input);
    }

    protected void loadAdditional(ValueInput input) {
    }

    /** Would take the data an item carries; no block entity here keeps any. */
    public final void applyComponentsFromItemStack(ItemStack stack) {
        setChanged();
    }
}
