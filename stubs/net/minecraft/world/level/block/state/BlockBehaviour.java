// Plain stand-in for the game (net.minecraft.world.level.block.state.BlockBehaviour), not the real thing.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.jetbrains.annotations.Nullable;

/** What every block does by default; the blocks override the hooks they need. */
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public float getExplosionResistance() {
        return properties.explosionResistance;
    }

    /** Called by the level after this block's state was set at pos. */
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
    }

    /** Called by the level when a block next to pos changed. */
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock,
                                   @Nullable Orientation orientation, boolean movedByPiston) {
    }

    /** Called by a server level after this block was replaced by another one at pos. */
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
    }

    /** The redstone signal the block at pos sends out; most blocks send none. */
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return 0;
    }

    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    protected boolean canSurvive(BlockState state, Level level, BlockPos pos) {
        return true;
    }

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos) {
        return state.isAir() ? Shapes.empty() : Shapes.block();
    }

    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return properties.hasCollision ? getShape(state, level, pos) : Shapes.empty();
    }

    /** How a block is built: hardness, resistance and the few flags the stand-in reads. */
    public static class Properties {
        float destroyTime;
        float explosionResistance;
        boolean requiresCorrectToolForDrops;
        boolean hasCollision = true;
        boolean replaceable;
        boolean isAir;
        PushReaction pushReaction = PushReaction.NORMAL;
        ResourceKey<Block> id;
        final Set<TagKey<Block>> tags = new HashSet<>();

        public static Properties of() {
            return new Properties();
        }

        public Properties strength(float strength) {
            return strength(strength, strength);
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = explosionResistance;
            return this;
        }

        public Properties instabreak() {
            return strength(0.0F);
        }

        public Properties sound(SoundType soundType) {
            // The sound type is ignored in this stub; the game stores it on the properties.
            return this;
        }

        public Properties requiresCorrectToolForDrops() {
            this.requiresCorrectToolForDrops = true;
            return this;
        }

        public Properties noOcclusion() {
            // Does nothing here; in the game this marks the block as not occluding, which affects
            // light and face culling.
            return this;
        }

        public Properties noCollision() {
            this.hasCollision = false;
            return this;
        }

        public Properties ignitedByLava() {
            // Does nothing here; in the game this sets a flag read when lava may set the block on
            // fire.
            return this;
        }

        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }

        public Properties pushReaction(PushReaction pushReaction) {
            this.pushReaction = pushReaction;
            return this;
        }

        public Properties air() {
            this.isAir = true;
            return this;
        }

        /** The tags the block joins when built (the game reads them from data); members live on the TagKey. */
        public Properties tag(TagKey<Block> tag) {
            this.tags.add(tag);
            return this;
        }

        public Set<TagKey<Block>> tags() {
            return tags;
        }

        public Properties setId(ResourceKey<Block> id) {
            this.id = id;
            return this;
        }

        public ResourceKey<Block> id() {
            return id;
        }
    }

    /** The state of a block: its block and the values of its properties. */
    public abstract static class BlockStateBase {
        private final Block owner;
        private final Map<Property<?>, Comparable<?>> values;

        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) {
            this.owner = owner;
            this.values = Map.copyOf(values);
        }

        private BlockState asState() {
            return (BlockState) this;
        }

        private Properties props() {
            return owner.properties;
        }

        public Block getBlock() {
            return owner;
        }

        public boolean is(Block block) {
            return owner == block;
        }

        public boolean is(TagKey<Block> tag) {
            return tag.contains(owner);
        }

        public boolean isAir() {
            return props().isAir;
        }

        public boolean canBeReplaced() {
            return props().replaceable;
        }

        public boolean requiresCorrectToolForDrops() {
            return props().requiresCorrectToolForDrops;
        }

        public boolean hasBlockEntity() {
            return owner instanceof EntityBlock;
        }

        public boolean canSurvive(Level level, BlockPos pos) {
            return owner.canSurvive(asState(), level, pos);
        }

        public float getDestroySpeed(BlockGetter level, BlockPos pos) {
            return props().destroyTime;
        }

        /** The share of the block broken per tick: the game's formula with a bare-hand speed of 1. */
        public float getDestroyProgress(Player player, BlockGetter level, BlockPos pos) {
            float speed = getDestroySpeed(level, pos);
            if (speed < 0.0F) return 0.0F;
            if (speed == 0.0F) return 1.0F;
            return 1.0F / speed / (player.hasCorrectToolForDrops(asState()) ? 30 : 100);
        }

        public FluidState getFluidState() {
            // Always empty in this stub; in the game a waterlogged or liquid block gives its fluid
            // state.
            return FluidState.EMPTY;
        }

        public PushReaction getPistonPushReaction() {
            return props().pushReaction;
        }

        public int getSignal(BlockGetter level, BlockPos pos, Direction direction) {
            return owner.getSignal(asState(), level, pos, direction);
        }

        public VoxelShape getShape(BlockGetter level, BlockPos pos) {
            return owner.getShape(asState(), level, pos);
        }

        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
            return owner.getCollisionShape(asState(), level, pos);
        }

        public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
            owner.onPlace(asState(), level, pos, oldState, movedByPiston);
        }

        public void affectNeighborsAfterRemoval(ServerLevel level, BlockPos pos, boolean movedByPiston) {
            owner.affectNeighborsAfterRemoval(asState(), level, pos, movedByPiston);
        }

        public void handleNeighborChanged(Level level, BlockPos pos, Block neighborBlock, boolean movedByPiston) {
            // The orientation is always null here; the game's method passes the caller's
            // orientation through.
            owner.neighborChanged(asState(), level, pos, neighborBlock, null, movedByPiston);
        }

        public InteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand,
                                           BlockHitResult hit) {
            return owner.useItemOn(stack, asState(), level, hit.getBlockPos(), player, hand, hit);
        }

        public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
            return owner.useWithoutItem(asState(), level, hit.getBlockPos(), player, hit);
        }

        /** The values of the state's properties (for saving it). */
        public Map<Property<?>, Comparable<?>> getValues() {
            return values;
        }

        public boolean hasProperty(Property<?> property) {
            return values.containsKey(property);
        }

        @SuppressWarnings("unchecked")
        public <T extends Comparable<T>> T getValue(Property<T> property) {
            Comparable<?> value = values.get(property);
            if (value == null) throw new IllegalArgumentException("No property " + property + " on " + owner);
            return (T) value;
        }

        public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
            if (!hasProperty(property)) throw new IllegalArgumentException("No property " + property + " on " + owner);
            Map<Property<?>, Comparable<?>> changed = new HashMap<>(values);
            changed.put(property, value);
            // A new state object is built on each call, so compare states with equals; the game
            // returns one shared instance for each combination of values, where == also works.
            return new BlockState(owner, changed);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof BlockStateBase s && s.owner == owner && s.values.equals(values);
        }

        @Override
        public int hashCode() {
            return Objects.hash(System.identityHashCode(owner), values);
        }

        @Override
        public String toString() {
            return owner + (values.isEmpty() ? "" : values.toString());
        }
    }
}
