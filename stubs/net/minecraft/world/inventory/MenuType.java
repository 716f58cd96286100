// Plain stand-in for the game (net.minecraft.world.inventory.MenuType), not the real thing.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.flag.FeatureFlags;

/** A kind of menu: holds the factory the client uses to build its side of an opened menu. */
public class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<ChestMenu> GENERIC_9x3 = new MenuType<>(
            (id, inv) -> new ChestMenu(MenuType.GENERIC_9x3, id, inv, new SimpleContainer(27), 3), FeatureFlags.VANILLA_SET);
    public static final MenuType<ChestMenu> GENERIC_9x5 = new MenuType<>(
            (id, inv) -> new ChestMenu(MenuType.GENERIC_9x5, id, inv, new SimpleContainer(45), 5), FeatureFlags.VANILLA_SET);
    public static final MenuType<ChestMenu> GENERIC_9x6 = new MenuType<>(
            (id, inv) -> new ChestMenu(MenuType.GENERIC_9x6, id, inv, new SimpleContainer(54), 6), FeatureFlags.VANILLA_SET);
    public static final MenuType<AnvilMenu> ANVIL = new MenuType<>(AnvilMenu::new, FeatureFlags.VANILLA_SET);
    public static final MenuType<ShulkerBoxMenu> SHULKER_BOX = new MenuType<>(
            (id, inv) -> new ShulkerBoxMenu(id, inv, new SimpleContainer(27)), FeatureFlags.VANILLA_SET);

    private final MenuSupplier<T> constructor;

    /** The stand-in has no feature flags to check, so {@code requiredFeatures} is not kept. */
    public MenuType(MenuSupplier<T> constructor, FeatureFlagSet requiredFeatures) {
        this.constructor = constructor;
    }

    /** Builds the client side of a menu of this type. */
    public T create(int containerId, Inventory inventory) {
        return constructor.create(containerId, inventory);
    }

    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory inventory);
    }
}
