// Plain stand-in for the game (net.minecraft.world.level.block.SuspiciousEffectHolder), not the real thing.
package net.minecraft.world.level.block;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.component.SuspiciousStewEffects;
import net.minecraft.world.level.ItemLike;
import org.jetbrains.annotations.Nullable;

/** A block (a flower) whose item gives effects to a suspicious stew. */
public interface SuspiciousEffectHolder {
    SuspiciousStewEffects getSuspiciousEffects();

    @Nullable
    static SuspiciousEffectHolder tryGet(ItemLike item) {
        if (item.asItem() instanceof BlockItem blockItem && blockItem.getBlock() instanceof SuspiciousEffectHolder holder) {
            return holder;
        }
        return item instanceof SuspiciousEffectHolder holder ? holder : null;
    }
}
