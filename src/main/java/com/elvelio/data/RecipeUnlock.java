/*
 * On every player join, adds each non-special recipe missing from the player's recipe book, then
 * sends the client one packet listing the displays of only those newly added recipes.
 */
package com.elvelio.data;

import java.util.ArrayList;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.network.protocol.game.ClientboundRecipeBookAddPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;

/** Débloque toutes les recettes non spéciales dans le livre de recettes du joueur à sa connexion. */
public final class RecipeUnlock {

    private RecipeUnlock() {}

    public static void register() {
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                unlockAll(handler.player, server.getRecipeManager()));
    }

    private static void unlockAll(ServerPlayer player, RecipeManager recipes) {
        var book = player.getRecipeBook();
        var added = new ArrayList<ClientboundRecipeBookAddPacket.Entry>();

        for (RecipeHolder<?> holder : recipes.getRecipes()) {
            ResourceKey<Recipe<?>> id = holder.id();
            // Recettes spéciales et recettes déjà connues ignorées.
            if (holder.value().isSpecial() || book.contains(id)) continue;
            // Updates the server-side book; the packet sent afterwards tells the client about the
            // same additions.
            book.add(id);
            // One recipe may yield zero or several displays, and each becomes its own packet
            // entry.
            recipes.listDisplaysForRecipe(id, d ->
                    added.add(new ClientboundRecipeBookAddPacket.Entry(d, false, false)));
        }
        // Skips sending when nothing is new, for example on a rejoin after every recipe is already
        // known.
        if (!added.isEmpty()) {
            player.connection.send(new ClientboundRecipeBookAddPacket(added, false));
        }
    }
}
