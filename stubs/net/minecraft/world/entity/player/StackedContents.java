// Plain stand-in for the game (net.minecraft.world.entity.player.StackedContents), not the real thing.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.world.item.crafting.Ingredient;

/** Counts of available things (item holders), and how many times a list of ingredients can be taken from them. */
public class StackedContents<T> {
    private final Map<T, Integer> amounts = new LinkedHashMap<>();

    public void account(T item, int count) {
        if (count > 0) amounts.merge(item, count, Integer::sum);
    }

    public void clear() {
        amounts.clear();
    }

    /**
     * How many times (at most maxSize) every ingredient can get one unit, each unit used once. Each
     * ingredient takes, per round, from the matching thing with the most left.
     */
    public int tryPickAll(List<Ingredient> ingredients, int maxSize, Output<T> output) {
        List<List<T>> options = new ArrayList<>();
        for (Ingredient ingredient : ingredients) {
            List<T> matching = new ArrayList<>();
            for (T item : amounts.keySet()) {
                if (accepts(ingredient, item)) matching.add(item);
            }
            options.add(matching);
        }
        Map<T, Integer> left = new LinkedHashMap<>(amounts);
        int done = 0;
        while (done < maxSize) {
            List<T> picked = new ArrayList<>();
            for (List<T> matching : options) {
                T best = matching.stream().filter(t -> left.get(t) > 0)
                        .max(Comparator.comparingInt(left::get)).orElse(null);
                if (best == null) return done;
                left.merge(best, -1, Integer::sum);
                picked.add(best);
            }
            done++;
            if (output != null) picked.forEach(output::accept);
        }
        return done;
    }

    private static boolean accepts(Ingredient ingredient, Object item) {
        return ingredient.items().anyMatch(h -> h.equals(item)
                || (item instanceof Holder<?> holder && holder.value() == h.value()));
    }

    @FunctionalInterface
    public interface Output<T> {
        void accept(T item);
    }
}
