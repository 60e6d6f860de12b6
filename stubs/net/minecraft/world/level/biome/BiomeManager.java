// Stand-in for Minecraft: BiomeManager, the biome at a block position.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;

public class BiomeManager {
    private final BiomeSource source;

    public BiomeManager(BiomeSource source) {
        this.source = source;
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        return source.getNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2, new Climate.Sampler());
    }
}
