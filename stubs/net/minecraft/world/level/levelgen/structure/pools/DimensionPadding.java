// Stand-in for Minecraft's DimensionPadding (no registry serves Minecraft): blocks a jigsaw layout keeps free above and below it.
package net.minecraft.world.level.levelgen.structure.pools;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public record DimensionPadding(int bottom, int top) {
    public static final DimensionPadding ZERO = new DimensionPadding(0, 0);

    /**
     * bottom and top accept negatives here; Minecraft's object form takes non-negative values
     * only.
     */
    public static final Codec<DimensionPadding> CODEC = Codec.either(Codec.intRange(0, Integer.MAX_VALUE),
            RecordCodecBuilder.<DimensionPadding>create(instance -> instance.group(
                    Codec.INT.optionalFieldOf("bottom", 0).forGetter(DimensionPadding::bottom),
                    Codec.INT.optionalFieldOf("top", 0).forGetter(DimensionPadding::top)
            ).apply(instance, DimensionPadding::new)))
            .xmap(e -> e.map(n -> new DimensionPadding(n, n), p -> p), p -> p.top == p.bottom ? Either.left(p.top) : Either.right(p));
}
