// Stand-in for Minecraft: BiomeSource, which biome lies at each quarter-block position.
package net.minecraft.world.level.biome;

import com.mojang.serialization.MapCodec;

import java.util.stream.Stream;

import net.minecraft.core.Holder;

public abstract class BiomeSource {
    protected abstract MapCodec<? extends BiomeSource> codec();

    /** x, y and z are in quarter blocks (block >> 2). */
    public abstract Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler);

    protected abstract Stream<Holder<Biome>> collectPossibleBiomes();
}
