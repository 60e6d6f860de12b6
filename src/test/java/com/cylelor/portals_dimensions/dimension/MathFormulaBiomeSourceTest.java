package com.cylelor.portals_dimensions.dimension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.cylelor.portals_dimensions.math.PerlinNoise3D;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import org.junit.jupiter.api.Test;

/** Mixed biomes (MathFormulaBiomeSource): the noise grid picks the cell, and cells past a short last row give the last biome. */
class MathFormulaBiomeSourceTest {
    @Test
    void gridCellsWithLastRowFallback() {
        List<Holder<Biome>> biomes = new ArrayList<>();
        for (int i = 0; i < 6; i++) biomes.add(new Holder.Reference<>(ResourceKey.create(Registries.BIOME, Identifier.parse("b" + i)), new Biome()));
        MathFormulaBiomeSource source = new MathFormulaBiomeSource(biomes);
        // 6 biomes: 4 columns by temperature, 2 rows by humidity; cells 6 and 7 fall back to biome 5.
        TreeSet<Integer> cells = new TreeSet<>();
        for (int x = -3000; x <= 3000; x += 150) for (int z = -3000; z <= 3000; z += 150) {
            double t = PerlinNoise3D.fbm(x * 0.003, 0, z * 0.003, 3, 2.0, 0.5);
            double h = PerlinNoise3D.fbm(x * 0.003 + 500, 0, z * 0.003 + 500, 3, 2.0, 0.5);
            int cell = Math.clamp((int) ((h + 1) / 2 * 2), 0, 1) * 4 + Math.clamp((int) ((t + 1) / 2 * 4), 0, 3);
            cells.add(cell);
            assertSame(biomes.get(Math.min(cell, 5)), source.getNoiseBiome(x, 70, z, null), x + " " + z);
        }
        assertEquals("[0, 1, 2, 3, 4, 5, 6, 7]", cells.toString());
    }
}
