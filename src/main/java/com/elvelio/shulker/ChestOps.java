package com.elvelio.shulker;

import net.minecraft.world.CompoundContainer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

/**
 * Server-side operations on chests — vanilla chests and barrels open the same shared
 * {@link ChestMenu}, so containerOf covers both.
 */
public final class ChestOps {
	private ChestOps() {}

	/**
	 * Returns the live chest, double chest or barrel backing {@code menu}, or null when it isn't a
	 * plain chest menu over one of those or is no longer valid for the player.
	 */
	public static Container containerOf(AbstractContainerMenu menu, Player player) {
		// The exact-class check rejects subclasses of ChestMenu, so other menus built on it are
		// never returned.
		if (menu == null || menu.getClass() != ChestMenu.class || !menu.stillValid(player)) {
			return null;
		}
		Container container = ((ChestMenu) menu).getContainer();
		// Vanilla also opens ChestMenu over containers that are not chests or barrels, such as the
		// ender chest. Those give null here.
		if (container instanceof ChestBlockEntity
				|| container instanceof BarrelBlockEntity
				|| container instanceof CompoundContainer) {
			return container;
		}
		return null;
	}
}
