// Plain stand-in for the game (net.minecraft.world.level.block.entity.SkullBlockEntity), not the real thing.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

/** A head block: keeps the profile of the player whose head it is. */
public class SkullBlockEntity extends BlockEntity {
    @Nullable
    private ResolvableProfile owner;

    public SkullBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.SKULL, pos, state);
    }

    @Nullable
    public ResolvableProfile getOwnerProfile() {
        return owner;
    }

    @Override
    protected void applyImplicitComponents(ItemStack stack) {
        this.owner = stack.get(DataComponents.PROFILE);
    }
}
