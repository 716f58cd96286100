package com.elvelio.registry;

import com.elvelio.bedrockcreative.BedrockCreativeMenu;
import com.elvelio.duplicator.DuplicatorMenu;
import com.elvelio.ender.EnderMenu;
import com.elvelio.sorter.SorterMenu;
import com.elvelio.trade.TradeMenu;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;

/**
 * All of the mod's {@link MenuType}s, registered against the server menu registry. Each container
 * the server opens registers one of these; the type is what the client uses to pick the matching
 * screen.
 */
public final class ModMenus {
	/**
	 * Holds only static registrations; never instantiated.
	 */
	private ModMenus() {}

	/**
	 * Each registration runs in the static initializer, in declaration order, the first time this
	 * class loads. Renaming a path changes the registry key the client uses to match this type.
	 */
	public static final MenuType<EnderMenu> ENDER = Registry.register(BuiltInRegistries.MENU,
			Identifier.fromNamespaceAndPath("elvelio", "ender"), new MenuType<>(EnderMenu::new, FeatureFlags.VANILLA_SET));
	public static final MenuType<DuplicatorMenu> DUPLICATOR = Registry.register(BuiltInRegistries.MENU,
			Identifier.fromNamespaceAndPath("elvelio", "duplicator"),
			new MenuType<>(DuplicatorMenu::new, FeatureFlags.VANILLA_SET));
	public static final MenuType<SorterMenu> SORTER = Registry.register(BuiltInRegistries.MENU,
			Identifier.fromNamespaceAndPath("elvelio", "sorter"), new MenuType<>(SorterMenu::new, FeatureFlags.VANILLA_SET));
	public static final MenuType<TradeMenu> TRADE = Registry.register(BuiltInRegistries.MENU,
			Identifier.fromNamespaceAndPath("elvelio", "trade"), new MenuType<>(TradeMenu::new, FeatureFlags.VANILLA_SET));

	// Bedrock-style creative inventory and the matching crafting table menu.
	public static final MenuType<BedrockCreativeMenu> BEDROCK_CREATIVE = Registry.register(BuiltInRegistries.MENU,
			Identifier.fromNamespaceAndPath("elvelio", "bedrock_creative"),
			new MenuType<>(BedrockCreativeMenu::new, FeatureFlags.VANILLA_SET));
	/**
	 * Same menu class as BEDROCK_CREATIVE but a separate type built by the table factory, so the
	 * client can open a different screen for it.
	 */
	public static final MenuType<BedrockCreativeMenu> BEDROCK_CRAFTING = Registry.register(BuiltInRegistries.MENU,
			Identifier.fromNamespaceAndPath("elvelio", "bedrock_crafting"),
			new MenuType<>(BedrockCreativeMenu::table, FeatureFlags.VANILLA_SET));

	/** Triggers class loading so the registrations above run. */
	public static void init() {
	}
}
