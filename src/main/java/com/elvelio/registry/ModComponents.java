package com.elvelio.registry;

import com.mojang.serialization.Codec;
import com.elvelio.tnt.DetonatorTargets;

import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.Identifier;

/** Composants de données persistants (sauvegardés sur disque avec l'item). */
public final class ModComponents {

    private ModComponents() {
    }

    /** Type d'âme stocké (id d'entité). */
    public static final DataComponentType<String> SOUL_TYPE = register("soul_type",
            b -> b.persistent(Codec.STRING).networkSynchronized(ByteBufCodecs.STRING_UTF8));

    /** Niveau de puissance du Pog (1-100). */
    public static final DataComponentType<Integer> POG_LEVEL = register("pog_level",
            b -> b.persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT));

    /** XP accumulé vers le niveau suivant du Pog. */
    public static final DataComponentType<Double> POG_XP = register("pog_xp",
            b -> b.persistent(Codec.DOUBLE).networkSynchronized(ByteBufCodecs.DOUBLE));

    /** État marche/arrêt de l'aimant. */
    public static final DataComponentType<Boolean> MAGNET_ACTIVE = register("magnet_active",
            b -> b.persistent(Codec.BOOL).networkSynchronized(ByteBufCodecs.BOOL));

    /** Taille courante de la zone du Bâtisseur. */
    public static final DataComponentType<Integer> BUILDER_SIZE = register("builder_size",
            b -> b.persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT));

    /** Mode mur vertical (true) ou sol horizontal (false) du Bâtisseur. */
    public static final DataComponentType<Boolean> BUILDER_WALL = register("builder_wall",
            b -> b.persistent(Codec.BOOL).networkSynchronized(ByteBufCodecs.BOOL));

    /** Liste d'ids à collecter (persistante). */
    public static final DataComponentType<List<String>> SHULKER_COLLECT = register("shulker_collect",
            b -> b.persistent(Codec.STRING.listOf()).networkSynchronized(
                    ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list())));

    /** Cibles du Détonateur. */
    public static final DataComponentType<DetonatorTargets> DETONATOR_TARGETS =
            register("detonator_targets",
                    b -> b.persistent(DetonatorTargets.CODEC)
                            .networkSynchronized(DetonatorTargets.STREAM_CODEC));

    /**
     * ignoreSwapAnimation: changing this value does not replay the held-item swap animation.
     */
    public static final DataComponentType<Boolean> TBT_OFF = register("tbt_off",
            b -> b.persistent(Codec.BOOL).networkSynchronized(ByteBufCodecs.BOOL).ignoreSwapAnimation());

    /**
     * Also ignores the swap animation, so toggling the lock does not replay it.
     */
    public static final DataComponentType<Boolean> TBT_LOCKED = register("tbt_locked",
            b -> b.persistent(Codec.BOOL).networkSynchronized(ByteBufCodecs.BOOL).ignoreSwapAnimation());

    /**
     * Empty. Calling it loads the class and registers the components above.
     */
    public static void init() {
    }

    /**
     * Every id lives in the "elvelio" namespace. Persistent components are saved under this id,
     * so renaming one drops its stored value from existing items. networkSynchronized sends the
     * value to clients.
     */
    private static <T> DataComponentType<T> register(String name, UnaryOperator<DataComponentType.Builder<T>> op) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE,
                Identifier.fromNamespaceAndPath("elvelio", name),
                op.apply(DataComponentType.builder()).build());
    }
}
