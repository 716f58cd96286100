// Plain stand-in for the game (net.minecraft.world.inventory.ContainerData), not the real thing.
package net.minecraft.world.inventory;

/** A few integers a menu shows (progress, counters). */
public interface ContainerData {
    int get(int index);

    void set(int index, int value);

    int getCount();
}
