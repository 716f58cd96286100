// Plain stand-in for the game (net.minecraft.world.item.CreativeModeTab), not the real thing.
package net.minecraft.world.item;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

/** A creative tab keeps its title; its icon and items are not kept: no creative screen lists tabs here. */
public class CreativeModeTab {
    private final Component title;

    private CreativeModeTab(Component title) {
        this.title = title;
    }

    /**
     * Row and column are ignored here; the game's builder keeps them as the tab's place on the
     * screen.
     */
    public static Builder builder(Row row, int column) {
        return new Builder();
    }

    public Component getDisplayName() {
        return title;
    }

    public enum Row {
        /**
         * The game also has BOTTOM.
         */
        TOP
    }

    public record ItemDisplayParameters() {
    }

    @FunctionalInterface
    public interface Output {
        void accept(ItemStack stack);

        default void accept(ItemLike item) {
            accept(new ItemStack(item));
        }
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    public static class Builder {
        private Component title = Component.empty();

        public Builder title(Component title) {
            this.title = title;
            return this;
        }

        public Builder icon(Supplier<ItemStack> icon) {
            return this;
        }

        public Builder displayItems(DisplayItemsGenerator generator) {
            return this;
        }

        public CreativeModeTab build() {
            return new CreativeModeTab(title);
        }
    }
}
