// Stand-in for Minecraft: WorldGenRegion, the chunk being generated as its generator sees it.
package net.minecraft.server.level;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;

public class WorldGenRegion implements WorldGenLevel {
    private final ServerLevel level;
    private final ChunkAccess center;

    public WorldGenRegion(ServerLevel level, ChunkAccess center) {
        this.level = level;
        this.center = center;
    }

    public ChunkPos getCenter() {
        return center.getPos();
    }

    /** Heights are read from the centre chunk, the one being generated. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        return center.getSurfaceY(x, z);
    }

    public BiomeManager getBiomeManager() {
        return new BiomeManager(level.getChunkGenerator().getBiomeSource());
    }

    public RandomSource getRandom() {
        return level.getRandom();
    }
}
