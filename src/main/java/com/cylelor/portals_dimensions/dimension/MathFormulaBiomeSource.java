/*
 * Chooses one biome from a fixed list for each position, using two smooth noise fields as column
 * and row indices into a grid at most four columns wide.
 */
package com.cylelor.portals_dimensions.dimension;

import com.cylelor.portals_dimensions.math.PerlinNoise3D;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;

public class MathFormulaBiomeSource extends BiomeSource {

    private final List<Holder<Biome>> biomes;

    public MathFormulaBiomeSource(List<Holder<Biome>> biomes) {
        this.biomes = biomes;
    }

    @Override
    protected MapCodec<? extends BiomeSource> codec() {
        // Encodes nothing and decodes back to this same instance.
        return MapCodec.unit(this);
    }

    @Override
    public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) {
        // An empty list returns null, and a single biome is returned directly without sampling
        // noise.
        if (biomes.isEmpty()) return null;
        if (biomes.size() == 1) return biomes.get(0);

        // The +500 offset samples another region of the same noise so that humidity does not
        // follow temperature. y is fixed at 0, so the biome does not change with height.
        double temp = PerlinNoise3D.fbm(x * 0.003, 0, z * 0.003, 3, 2.0, 0.5);
        double humid = PerlinNoise3D.fbm(x * 0.003 + 500, 0, z * 0.003 + 500, 3, 2.0, 0.5);

        // Example: 6 biomes give 4 columns and 2 rows. A temp of 0.3 maps to column 2 and a humid
        // of -0.2 to row 0, giving index 2. Row 1, column 3 would give index 7, which is clamped
        // to 5, so the last biome fills the unused grid cells.
        int cols = Math.min(biomes.size(), 4);
        int rows = (biomes.size() + cols - 1) / cols;

        int col = (int) ((temp + 1) / 2 * cols);
        int row = (int) ((humid + 1) / 2 * rows);
        if (col >= cols) col = cols - 1;
        if (row >= rows) row = rows - 1;
        if (col < 0) col = 0;
        if (row < 0) row = 0;

        int idx = row * cols + col;
        if (idx >= biomes.size()) idx = biomes.size() - 1;

        return biomes.get(idx);
    }

    @Override
    protected Stream<Holder<Biome>> collectPossibleBiomes() {
        return biomes.stream();
    }
}
