// Plain stand-in for the game (net.minecraft.world.item.crafting.display.RecipeDisplayId), not the real thing.
package net.minecraft.world.item.crafting.display;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** The number the server gives one recipe display. */
public record RecipeDisplayId(int index) {
    public static final StreamCodec<ByteBuf, RecipeDisplayId> STREAM_CODEC =
            ByteBufCodecs.VAR_INT.map(RecipeDisplayId::new, RecipeDisplayId::index);
}
