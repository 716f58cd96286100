/*
 * Describes one conversion of stored items into tenths of points, and builds its item summary.
 * tally walks a stack and, recursively, the containers and bundles inside it, adding counts into a
 * map. lines turns that map into at most MAX_LINES named lines plus one overflow line, and
 * describe renders them as text. CODEC serves saved data and STREAM_CODEC the network, and both
 * carry the same four fields.
 */
package com.elvelio.duplicator;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.ItemContainerContents;

/**
 * Récapitulatif d'une conversion d'items en points de calcul : le joueur,
 * l'horodatage, les dixièmes de points obtenus et les items puisés dans les
 * soutes du Duplicatron.
 */
public record FuelLog(String player, long time, long tenths, List<Line> items) {

    /**
     * An empty item string marks the overflow line, whose count is a number of item types, not of
     * items.
     */
    public record Line(String item, long count) {
        public static final Codec<Line> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.fieldOf("item").forGetter(Line::item),
                Codec.LONG.fieldOf("count").forGetter(Line::count)
        ).apply(i, Line::new));

        public static final StreamCodec<RegistryFriendlyByteBuf, Line> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.stringUtf8(256), Line::item,
                        ByteBufCodecs.VAR_LONG, Line::count,
                        Line::new
                );
    }

    /** Nombre de types d'items conservés par conversion ; au-delà, ligne « autres ». */
    public static final int MAX_LINES = 24;

    public static final Codec<FuelLog> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("player").forGetter(FuelLog::player),
            Codec.LONG.fieldOf("time").forGetter(FuelLog::time),
            Codec.LONG.fieldOf("tenths").forGetter(FuelLog::tenths),
            Line.CODEC.listOf().fieldOf("items").forGetter(FuelLog::items)
    ).apply(i, FuelLog::new));

    /**
     * The list bound is MAX_LINES + 1 because lines() may append the overflow line after the 24
     * named ones.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FuelLog> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.stringUtf8(64), FuelLog::player,
                    ByteBufCodecs.VAR_LONG, FuelLog::time,
                    ByteBufCodecs.VAR_LONG, FuelLog::tenths,
                    Line.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_LINES + 1)), FuelLog::items,
                    FuelLog::new
            );

    /** Ajoute une quantité d'un item au cumul, puis le contenu de ses contenants emboîtés (8 niveaux au plus). */
    static void tally(ItemStack stack, long copies, int depth, Map<Item, Long> acc) {
        // The outer stack is passed with depth 0, so nesting stops after the stack at depth 8 and
        // deeper contents are not counted.
        if (stack.isEmpty() || depth > 8) return;
        // copies is the multiplier inherited from the enclosing stacks. A stack of 2 containers,
        // each holding 64 of an item, adds 2 for the container and, at the next level, 2 × 64 =
        // 128 for the item.
        long total = copies * stack.getCount();
        acc.merge(stack.getItem(), total, Long::sum);
        ItemContainerContents box = stack.get(DataComponents.CONTAINER);
        if (box != null) {
            // Contents are counted in addition to the container item itself, and the container and
            // bundle components are checked independently.
            for (ItemStack inner : box.nonEmptyItemCopyStream().toList()) {
                tally(inner, total, depth + 1, acc);
            }
        }
        BundleContents bundle = stack.get(DataComponents.BUNDLE_CONTENTS);
        if (bundle != null) {
            for (ItemStack inner : bundle.itemCopies().toList()) {
                tally(inner, total, depth + 1, acc);
            }
        }
    }

    /** Entrées dans l'ordre d'insertion, plafonnées avec une ligne « autres ». */
    static List<Line> lines(LinkedHashMap<Item, Long> acc) {
        List<Line> lines = new ArrayList<>();
        long others = 0;
        for (Map.Entry<Item, Long> e : acc.entrySet()) {
            // Keys beyond the first MAX_LINES, in insertion order, are only counted: with 26 item
            // types the result has 24 named lines and Line("", 2).
            if (lines.size() < MAX_LINES) {
                lines.add(new Line(BuiltInRegistries.ITEM.getKey(e.getKey()).toString(), e.getValue()));
            } else {
                others++;
            }
        }
        if (others > 0) lines.add(new Line("", others));
        return lines;
    }

    /** Résumé sur une ligne : « N× item », séparés par des virgules. */
    String describe() {
        StringBuilder sb = new StringBuilder();
        for (Line line : items) {
            if (!sb.isEmpty()) sb.append(", ");
            // The overflow line reads like "+2 autres types"; the other lines give the count, "× "
            // and then the item id.
            sb.append(line.item().isEmpty() ? "+" + line.count() + " autres types" : line.count() + "× " + line.item());
        }
        return sb.toString();
    }
}
