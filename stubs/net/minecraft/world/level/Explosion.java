// Plain stand-in for the game (net.minecraft.world.level.Explosion), not the real thing.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public interface Explosion {
    Vec3 center();

    @Nullable
    Entity getDirectSourceEntity();
}
