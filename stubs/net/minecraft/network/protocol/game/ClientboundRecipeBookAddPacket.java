// Plain stand-in for the game (net.minecraft.network.protocol.game.ClientboundRecipeBookAddPacket), not the real thing.
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.crafting.display.RecipeDisplayEntry;

/** Recipes added to the client's recipe book. */
public record ClientboundRecipeBookAddPacket(List<Entry> entries, boolean replace) implements Packet<Object> {
    public record Entry(RecipeDisplayEntry contents, boolean notification, boolean highlight) {
    }
}
