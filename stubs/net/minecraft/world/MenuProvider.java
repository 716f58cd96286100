// Plain stand-in for the game (net.minecraft.world.MenuProvider), not the real thing.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

/** What a player opens: a title and a menu factory. */
public interface MenuProvider extends MenuConstructor {
    Component getDisplayName();
}
