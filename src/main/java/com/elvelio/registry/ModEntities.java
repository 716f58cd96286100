package com.elvelio.registry;

import com.elvelio.tnt.PowerTntEntity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

/** Types d'entités du mod. */
public final class ModEntities {

    private ModEntities() {
    }

    private static final ResourceKey<EntityType<?>> POWER_TNT_KEY =
            ResourceKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("elvelio", "power_tnt"));

    /** TNT de puissance amorcée, construite comme la TNT amorcée du jeu. */
    public static final EntityType<PowerTntEntity> POWER_TNT = Registry.register(BuiltInRegistries.ENTITY_TYPE,
            POWER_TNT_KEY,
            EntityType.Builder.<PowerTntEntity>of(PowerTntEntity::new, MobCategory.MISC)
                    .fireImmune().sized(0.98f, 0.98f).build(POWER_TNT_KEY));

    /** Vide : l'appel charge la classe, ce qui exécute l'enregistrement ci-dessus. */
    public static void init() {
    }
}
