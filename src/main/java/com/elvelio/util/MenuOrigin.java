package com.elvelio.util;

import net.minecraft.world.MenuProvider;

/**
 * Mémorise le dernier fournisseur de menu et l'identifiant du dernier menu ouvert.
 */
public interface MenuOrigin {

    /**
     * The elvelio$ prefix keeps these names apart from the implementing class's own members.
     */
    MenuProvider elvelio$lastMenuProvider();

    int elvelio$lastMenuId();
}
