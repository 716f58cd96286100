// Plain stand-in for the game (net.minecraft.world.item.ItemStackTemplate), not the real thing.
package net.minecraft.world.item;

/** An immutable description of a non-empty stack: item, count and components. */
public final class ItemStackTemplate {
    private final ItemStack stack;

    private ItemStackTemplate(ItemStack stack) {
        this.stack = stack;
    }

    public static ItemStackTemplate fromNonEmptyStack(ItemStack stack) {
        if (stack.isEmpty()) throw new IllegalArgumentException("empty stack in a template");
        return new ItemStackTemplate(stack.copy());
    }

    public Item item() {
        return stack.getItem();
    }

    public int count() {
        return stack.getCount();
    }

    public int getMaxStackSize() {
        return stack.getMaxStackSize();
    }

    /** A new stack made from this template. */
    public ItemStack create() {
        return stack.copy();
    }


    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStackTemplate t && ItemStack.matches(stack, t.stack);
    }

    @Override
    public int hashCode() {
        return item().hashCode() * 31 + count();
    }
}
