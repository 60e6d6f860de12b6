// Stand-in for Minecraft: FlatLevelSource, which lays a flat world's layers from the bottom of the level up.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.flat.FlatLayerInfo;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;

public class FlatLevelSource extends ChunkGenerator {
    private final FlatLevelGeneratorSettings settings;

    public FlatLevelSource(FlatLevelGeneratorSettings settings) {
        super(new FixedBiomeSource(settings.getBiome()));
        this.settings = settings;
    }

    /**
     * The heightmap type is ignored, and any non-air block counts as the surface. The game tests
     * each layer with the type's own predicate.
     */
    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState) {
        NoiseColumn column = getBaseColumn(x, z, level, randomState);
        for (int y = level.getMinY() + level.getHeight() - 1; y >= level.getMinY(); y--) {
            if (!column.getBlock(y).isAir()) return y + 1;
        }
        return level.getMinY();
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState randomState) {
        BlockState[] states = new BlockState[level.getHeight()];
        int i = 0;
        for (FlatLayerInfo layer : settings.getLayers()) {
            for (int n = 0; n < layer.height() && i < states.length; n++) states[i++] = layer.block().defaultBlockState();
        }
        while (i < states.length) states[i++] = Blocks.AIR.defaultBlockState();
        return new NoiseColumn(level.getMinY(), states);
    }
}
