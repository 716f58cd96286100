package com.elvelio.client.place;

/**
 * ContinuousPlaceState casts Minecraft.getInstance() to this type, so the client class must
 * implement it.
 */
public interface UseDelayAccess {
    /** Resets the client's item-use delay. */
    void elvelio$resetUseDelay();
}
