package com.elvelio.tnt;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * A set of target block positions, all in one dimension. Targeting in another
 * dimension replaces the set rather than merging coordinates.
 */
public record DetonatorTargets(String dimension, List<BlockPos> positions) {
    /**
     * toggle never grows a set past this size.
     */
    public static final int MAX = 64;

    public static final DetonatorTargets EMPTY = new DetonatorTargets("", List.of());

    public static final Codec<DetonatorTargets> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("dimension").forGetter(DetonatorTargets::dimension),
            BlockPos.CODEC.listOf().fieldOf("positions").forGetter(DetonatorTargets::positions)
    ).apply(instance, DetonatorTargets::new));

    public static final StreamCodec<ByteBuf, DetonatorTargets> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, DetonatorTargets::dimension,
            BlockPos.STREAM_CODEC.apply(ByteBufCodecs.collection(ArrayList::new)), DetonatorTargets::positions,
            DetonatorTargets::new
    );

    public boolean isEmpty() {
        return positions.isEmpty();
    }

    /**
     * Toggles one target: a marked position is removed, any other position is
     * added while fewer than {@link #MAX} are set. A different dimension starts
     * the set over.
     */
    public DetonatorTargets toggle(String dimension, BlockPos pos) {
        // Switching dimension drops every earlier target and starts over with just this position.
        if (!dimension.equals(this.dimension)) return new DetonatorTargets(dimension, List.of(pos));
        List<BlockPos> next = new ArrayList<>(positions);
        // remove returning true means the position was marked and is now toggled off. At MAX, a
        // new position is ignored and an equal set is returned.
        if (!next.remove(pos) && next.size() < MAX) next.add(pos);
        // The copy keeps the record's list unmodifiable.
        return new DetonatorTargets(dimension, List.copyOf(next));
    }
}
