package com.elvelio.client.mixin;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Read access to the origin of a container screen. */
@Mixin(AbstractContainerScreen.class)
public interface ContainerScreenPosAccessor {
    /**
     * leftPos and topPos give the screen's top-left corner in GUI coordinates.
     */
    @Accessor("leftPos")
    int elvelio$leftPos();

    @Accessor("topPos")
    int elvelio$topPos();
}
