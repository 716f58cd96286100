package com.elvelio.planter;

import net.minecraft.world.item.Item;

/** A farming tool that works in area: tills+plants a square, harvests a square, and plants with seeds from the inventory. */
public class PlanterItem extends Item {
    /** Side length of the square it tills and plants; also the harvest reach around the broken plant. */
    public final int size;

    public PlanterItem(Item.Properties properties, int size) {
        super(properties);
        // Size is not checked. A size of 0 tills nothing, while harvesting still covers the broken
        // plant's column.
        this.size = size;
    }
}
