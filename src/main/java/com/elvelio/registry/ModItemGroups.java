/*
 * Registers one creative tab, keyed elvelio:general, whose contents come from a callback that
 * lists the mod's items and blocks in display order. The tab exists only once init() has run. Its
 * icon and contents callbacks run later, when the game builds the tab.
 */
package com.elvelio.registry;

import com.elvelio.fusion.FusionRecipes;
import com.elvelio.pog.Pog;
import com.elvelio.tnt.TntTier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

/** Onglet créatif du mod. Appeler {@link #init()} depuis onInitialize. */
public final class ModItemGroups {

    private ModItemGroups() {
    }

    public static final ResourceKey<CreativeModeTab> ELVELIO = ResourceKey.create(
            Registries.CREATIVE_MODE_TAB,
            Identifier.fromNamespaceAndPath("elvelio", "general")
    );

    public static void init() {
        // Placed in the top row at column 0. The icon is built lazily from the elevator block's
        // item.
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, ELVELIO,
                CreativeModeTab.builder(CreativeModeTab.Row.TOP, 0)
                        .icon(() -> new ItemStack(ModBlocks.ELEVATOR))
                        .title(Component.translatable("itemGroup.elvelio.general"))
                        .displayItems((params, output) -> {
                            // Pog.create() gives a ready stack at level 1 with zero XP, with its
                            // name, lore and attribute modifiers already filled in, rather than
                            // the bare item.
                            output.accept(Pog.create());
                            output.accept(FusionRecipes.sampleWinged());
                            output.accept(ModBlocks.ELEVATOR);
                            output.accept(ModBlocks.SOUL_SPAWNER);
                            output.accept(ModBlocks.DUPLICATOR);
                            output.accept(ModBlocks.SORTER);
                            output.accept(ModItems.COLLECTEUR);
                            output.accept(ModItems.AIMANT);
                            output.accept(ModItems.DETONATEUR);
                            output.accept(ModItems.BATISSEUR);
                            output.accept(ModItems.PLANTER_FER);
                            output.accept(ModItems.PLANTER_OR);
                            output.accept(ModItems.PLANTER_DIAMANT);
                            output.accept(ModItems.PLANTER_NETHERITE);
                            // Toutes les TNT de puissance, dans l'ordre des paliers.
                            for (TntTier tier : TntTier.values()) {
                                // Adds one entry per tier, in TntTier declaration order. ModBlocks
                                // registers a block for every tier, so each lookup finds one.
                                output.accept(ModBlocks.TNTS.get(tier));
                            }
                        })
                        .build());
    }
}
