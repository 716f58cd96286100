// Plain stand-in for the game (net.minecraft.world.inventory.RecipeBookType), not the real thing.
package net.minecraft.world.inventory;

public enum RecipeBookType {
    CRAFTING
}
