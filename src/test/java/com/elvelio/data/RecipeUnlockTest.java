/*
 * Starts a fresh game in a temporary folder and checks that the recipe manager holds exactly ten
 * recipes. It then expects a player who has just joined to find every one of them already in their
 * recipe book, and a failure message names the missing recipe id.
 */
package com.elvelio.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvelio.TestGame;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RecipeUnlockTest {

    @TempDir
    Path dir;

    @Test
    void joiningPutsEveryRecipeInTheBook() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        assertEquals(10, server.getRecipeManager().getRecipes().size());
        ServerPlayer ann = server.join("Ann", true);
        for (RecipeHolder<?> recipe : server.getRecipeManager().getRecipes()) {
            assertTrue(ann.getRecipeBook().contains(recipe.id()), recipe.id().toString());
        }
        server.stop();
    }
}
