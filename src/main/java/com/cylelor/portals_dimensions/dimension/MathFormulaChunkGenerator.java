/*
 * Builds a dimension's terrain from a configured formula, one 16-by-16 grid of block columns per
 * chunk. A 2D formula gives a surface height at scaled x and z. A 3D formula gives a density at
 * scaled x, raw y and scaled z, where a value above zero means solid. fillFromNoise picks the
 * column filler from the compiled formula's dimensionality, and getBaseHeight and getBaseColumn
 * evaluate the same formula again without caves or ores. Structures, biome decoration and initial
 * mob spawning run only when structure generation is enabled, and the surface and carver passes do
 * nothing.
 */
package com.cylelor.portals_dimensions.dimension;

import com.cylelor.portals_dimensions.math.MathExpression;
import com.cylelor.portals_dimensions.math.PerlinNoise3D;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public class MathFormulaChunkGenerator extends ChunkGenerator {
    private final MathExpression.CompiledExpression formula;
    private final String formulaText;
    private final int seaLevel;
    private final int minY;
    private final int genDepth;
    private final int maxY;
    private final BlockState surfaceBlock;
    private final BlockState undergroundBlock;
    private final BlockState fluidBlock;
    private final BlockState air = Blocks.AIR.defaultBlockState();
    private final BlockState bedrock = Blocks.BEDROCK.defaultBlockState();
    private final boolean caves;
    private final float caveDensity;
    private final boolean oreGeneration;
    /**
     * Taken from the compiled formula, not the config; it selects the 3D or 2D branch in every
     * generation and query method.
     */
    private final boolean is3D;
    private final boolean smoothTerrain;
    /**
     * Divides only x and z before evaluation, never y.
     */
    private final double scale;
    private final boolean structureGeneration;

    public MathFormulaChunkGenerator(BiomeSource biomeSource, Holder<DimensionType> dimTypeHolder, DimensionConfig config) {
        super(biomeSource);
        this.formulaText = config.getFormula();
        this.formula = MathExpression.compile(formulaText);
        this.minY = dimTypeHolder.value().minY();
        this.genDepth = dimTypeHolder.value().height();
        // Exclusive upper bound. For example, minY -64 and height 384 give maxY 320, so columns
        // fill y -64 through 319.
        this.maxY = minY + genDepth;
        this.seaLevel = config.getSeaLevel();
        this.caves = config.isCaveGeneration();
        this.caveDensity = config.getCaveDensity();
        this.oreGeneration = config.isOreGeneration();
        this.is3D = formula.is3D();
        this.smoothTerrain = config.isSmoothTerrain();
        float rawScale = config.getCoordinateScale();
        // Config values at or below 0.01 fall back to 8.0. For example, with a scale of 8, world x
        // 80 is evaluated at 10.
        this.scale = rawScale > 0.01f ? rawScale : 8.0;
        this.structureGeneration = config.isStructureGeneration();

        Block surface = resolveBlock(config.getSurfaceBlock());
        Block underground = resolveBlock(config.getUndergroundBlock());
        // Looked up directly rather than through resolveBlock, so an id resolving to air falls
        // back to water instead of stone.
        Block fluid = BuiltInRegistries.BLOCK.getValue(Identifier.parse(config.getFluidBlock()));
        if (fluid == Blocks.AIR) fluid = Blocks.WATER;

        this.surfaceBlock = surface.defaultBlockState();
        this.undergroundBlock = underground.defaultBlockState();
        this.fluidBlock = fluid.defaultBlockState();
    }

    /**
     * Substitutes stone for any id that resolves to air, so the surface and underground blocks are
     * never air.
     */
    private static Block resolveBlock(String blockId) {
        Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(blockId));
        return block != Blocks.AIR ? block : Blocks.STONE;
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        // MapCodec.unit encodes no fields and decodes to this same generator instance.
        return MapCodec.unit(this);
    }

    /**
     * The first matching rule wins, and the ranges overlap, so the rarest ores, diamond and lapis,
     * are tried first. At y 10 with noise 0.99, diamond is chosen over coal. Returns null at or
     * below minY + 3 and when no rule matches; callers then use the underground block.
     */
    private BlockState getOreBlock(int y, double oreNoise) {
        if (y <= minY + 3) return null;
        if (y >= -64 && y <= 16 && oreNoise > 0.985) return Blocks.DIAMOND_ORE.defaultBlockState();
        if (y >= -64 && y <= 64 && oreNoise > 0.975) return Blocks.LAPIS_ORE.defaultBlockState();
        // Coal is tested before iron, copper, gold and redstone, so it takes every overlapping
        // position above 0.92. For example, y 10 with noise 0.95 yields coal rather than iron.
        if (y >= 0 && y <= 128 && oreNoise > 0.92) return Blocks.COAL_ORE.defaultBlockState();
        if (y >= -16 && y <= 56 && oreNoise > 0.94) return Blocks.IRON_ORE.defaultBlockState();
        if (y >= -16 && y <= 112 && oreNoise > 0.935) return Blocks.COPPER_ORE.defaultBlockState();
        if (y >= -64 && y <= 32 && oreNoise > 0.97) return Blocks.GOLD_ORE.defaultBlockState();
        if (y >= -64 && y <= 15 && oreNoise > 0.955) return Blocks.REDSTONE_ORE.defaultBlockState();
        return null;
    }

    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState randomState, StructureManager structureManager, ChunkAccess chunk) {
        // Columns start at the chunk's minimum block corner, and all work is done synchronously,
        // so the returned future is already complete.
        int startX = chunk.getPos().getMinBlockX();
        int startZ = chunk.getPos().getMinBlockZ();
        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                int worldX = startX + dx;
                int worldZ = startZ + dz;
                if (is3D) {
                    fillColumn3D(chunk, worldX, worldZ);
                } else {
                    fillColumn2D(chunk, worldX, worldZ);
                }
            }
        }
        return CompletableFuture.completedFuture(chunk);
    }

    private void fillColumn2D(ChunkAccess chunk, int worldX, int worldZ) {
        // h is read directly as a surface y in blocks.
        double h = formula.eval(worldX / scale, worldZ / scale);

        int surfaceY;
        double frac = 0;
        if (smoothTerrain) {
            // Smooth mode floors h and keeps the fraction for the surface row. The fraction is
            // taken before clamping. For example, h 70.4 gives surfaceY 70 and frac 0.4.
            surfaceY = (int) Math.floor(h);
            frac = h - surfaceY;
            surfaceY = Math.clamp(surfaceY, minY + 3, maxY - 3);
        } else {
            // Rounds instead, with a lower clamp of minY + 4. For example, h 70.6 gives 71.
            surfaceY = (int) Math.round(h);
            surfaceY = Math.clamp(surfaceY, minY + 4, maxY - 3);
        }

        for (int y = minY; y < maxY; y++) {
            BlockPos pos = new BlockPos(worldX, y, worldZ);
            BlockState block = air;

            // The three layers minY through minY + 2 are always bedrock.
            if (y <= minY + 2) {
                block = bedrock;
            } else if (y < surfaceY) {
                boolean isCaveAir = false;
                // Strict bounds keep layer minY + 3 and the two layers just under the surface
                // uncarved, so caves never open onto the surface.
                if (caves && y > minY + 3 && y < surfaceY - 2) {
                    double caveVal = PerlinNoise3D.fbm(worldX * 0.05, y * 0.08, worldZ * 0.05, 3, 2.0, 0.5);
                    // Raising caveDensity lowers the threshold. With 0.3, a block becomes air
                    // where the fractal noise exceeds 0.7.
                    if (caveVal > (1.0 - caveDensity)) {
                        block = air;
                        isCaveAir = true;
                    }
                }
                if (!isCaveAir) {
                    // Ores replace only a stone underground block; any other underground block
                    // fills solid ground as it is.
                    if (oreGeneration && undergroundBlock.is(Blocks.STONE)) {
                        double oreNoise = PerlinNoise3D.noise(worldX * 0.1, y * 0.12, worldZ * 0.1);
                        BlockState ore = getOreBlock(y, oreNoise);
                        block = ore != null ? ore : undergroundBlock;
                    } else {
                        block = undergroundBlock;
                    }
                }
            } else if (y == surfaceY) {
                // With smoothing, the fraction decides the top block. Above 0.3 the surface block
                // is used, otherwise the underground block. For example, h 70.2 leaves y 70 as
                // underground material.
                if (smoothTerrain && frac < 0.5) {
                    block = (frac > 0.3) ? surfaceBlock : undergroundBlock;
                } else {
                    block = surfaceBlock;
                }
            } else if (y <= seaLevel) {
                block = fluidBlock;
            } else {
                block = air;
            }

            chunk.setBlockState(pos, block, 0);
        }
    }

    private void fillColumn3D(ChunkAccess chunk, int worldX, int worldZ) {
        // Two passes: the first records solid flags, indexed by y - minY, and the highest solid y.
        // The second picks blocks. topSolid stays at minY - 1 when nothing is solid.
        int topSolid = minY - 1;
        boolean[] solid = new boolean[maxY - minY];

        for (int yi = 0; yi < (maxY - minY); yi++) {
            int y = minY + yi;
            double density = formula.eval3d(worldX / scale, y, worldZ / scale);
            if (smoothTerrain) {
                // Smoothing adds noise scaled by 0.8. For example, a density of -0.5 becomes solid
                // where the noise exceeds 0.625.
                double perturbation = PerlinNoise3D.noise(worldX * 0.3, y * 0.3, worldZ * 0.3) * 0.8;
                solid[yi] = (density + perturbation) > 0.0;
            } else {
                solid[yi] = density > 0.0;
            }
            // y rises through the loop, so topSolid ends as the highest solid y.
            if (solid[yi] && y > topSolid) topSolid = y;
        }

        for (int yi = 0; yi < (maxY - minY); yi++) {
            int y = minY + yi;
            BlockPos pos = new BlockPos(worldX, y, worldZ);
            BlockState block;

            if (y <= minY + 2) {
                block = bedrock;
            } else if (solid[yi]) {
                // Only the single highest solid block gets the surface block, and only above sea
                // level. Lower overhangs and floating pieces get underground material.
                if (y == topSolid && topSolid > seaLevel) {
                    block = surfaceBlock;
                } else if (smoothTerrain && (topSolid - y) <= 2 && topSolid > seaLevel) {
                    block = (topSolid - y) == 1 ? surfaceBlock : undergroundBlock;
                } else if (oreGeneration && undergroundBlock.is(Blocks.STONE) && y < topSolid - 2) {
                    double oreNoise = PerlinNoise3D.noise(worldX * 0.1, y * 0.12, worldZ * 0.1);
                    BlockState ore = getOreBlock(y, oreNoise);
                    block = ore != null ? ore : undergroundBlock;
                } else {
                    block = undergroundBlock;
                }
            } else if (y <= seaLevel && y > topSolid) {
                block = fluidBlock;
            } else {
                block = air;
            }
            chunk.setBlockState(pos, block, 0);
        }
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState) {
        if (is3D) {
            // Scans down from the top and returns the first free y above the first positive
            // density, or minY if there is none.
            for (int yi = (maxY - 1) - minY; yi >= 0; yi--) {
                int y = minY + yi;
                // Uses the raw density alone, without the perturbation that fillColumn3D adds when
                // smoothTerrain is on.
                if (formula.eval3d(x / scale, y, z / scale) > 0.0) return y + 1;
            }
            return minY;
        } else {
            double h = formula.eval(x / scale, z / scale);
            // Rounds and clamps to [minY, maxY - 1], unlike the clamps in fillColumn2D; the first
            // free y is one above that.
            return Math.clamp((int) Math.round(h), minY, maxY - 1) + 1;
        }
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState randomState) {
        // Entry i describes y = minY + i.
        BlockState[] states = new BlockState[genDepth];
        if (is3D) {
            int topSolid = minY - 1;
            // Scans downward and stops at the first positive density. It stays at minY - 1 if
            // there is none.
            for (int i = genDepth - 1; i >= 0; i--) {
                int y = minY + i;
                if (formula.eval3d(x / scale, y, z / scale) > 0.0) {
                    topSolid = y;
                    break;
                }
            }
            for (int i = 0; i < genDepth; i++) {
                int y = minY + i;
                if (y <= minY + 2) {
                    states[i] = bedrock;
                } else if (formula.eval3d(x / scale, y, z / scale) > 0.0) {
                    states[i] = (y == topSolid && topSolid > seaLevel) ? surfaceBlock : undergroundBlock;
                } else if (y <= seaLevel) {
                    states[i] = fluidBlock;
                } else {
                    states[i] = air;
                }
            }
        } else {
            // Rounds and clamps to [minY, maxY - 1], matching getBaseHeight, with no caves, ores
            // or smooth-mode fraction.
            int h = (int) Math.round(formula.eval(x / scale, z / scale));
            h = Math.clamp(h, minY, maxY - 1);
            for (int i = 0; i < genDepth; i++) {
                int y = minY + i;
                if (y <= minY + 2) states[i] = bedrock;
                else if (y < h) states[i] = undergroundBlock;
                else if (y == h) states[i] = surfaceBlock;
                else if (y <= seaLevel) states[i] = fluidBlock;
                else states[i] = air;
            }
        }
        return new NoiseColumn(minY, states);
    }

    /**
     * Left empty because fillFromNoise already places the surface, fluid, bedrock and caves.
     */
    @Override
    public void buildSurface(WorldGenRegion region, StructureManager structures, RandomState randomState, ChunkAccess chunk) { }

    @Override
    public void applyCarvers(WorldGenRegion region, long seed, RandomState randomState, BiomeManager biomeManager, StructureManager structures, ChunkAccess chunk) { }

    @Override
    public void spawnOriginalMobs(WorldGenRegion region) {
        // Initial mob spawning is tied to the same structure flag.
        if (!structureGeneration) return;

        ChunkPos center = region.getCenter();
        // The biome is sampled once at the region center chunk's middle column, at motion-blocking
        // height, and used for that chunk's spawns.
        int surfaceY = region.getHeight(Heightmap.Types.MOTION_BLOCKING,
                center.getMiddleBlockX(), center.getMiddleBlockZ());
        BlockPos samplePos = center.getMiddleBlockPosition(surfaceY);
        Holder<Biome> biome = region.getBiomeManager().getBiome(samplePos);
        NaturalSpawner.spawnMobsForChunkGeneration(region, biome, center, region.getRandom());
    }

    @Override
    public void createStructures(RegistryAccess registryAccess, ChunkGeneratorStructureState structureState,
                                  StructureManager structureManager, ChunkAccess chunk,
                                  StructureTemplateManager templateManager, ResourceKey<Level> dimensionKey) {
        // With the flag off, no structure starts are created, so the reference and decoration
        // steps below have nothing from them to use.
        if (structureGeneration) {
            super.createStructures(registryAccess, structureState, structureManager, chunk, templateManager, dimensionKey);
        }
    }

    @Override
    public void createReferences(WorldGenLevel level, StructureManager structureManager, ChunkAccess chunk) {
        if (structureGeneration) {
            super.createReferences(level, structureManager, chunk);
        }
    }

    @Override
    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structureManager) {
        // Gating this also skips all biome features, not only structure pieces.
        if (structureGeneration) {
            super.applyBiomeDecoration(level, chunk, structureManager);
        }
    }

    public int getGenDepth() { return genDepth; }
    public int getSeaLevel() { return seaLevel; }
    public int getMinY() { return minY; }

    @Override
    public void addDebugScreenInfo(List<String> info, RandomState randomState, BlockPos pos) {
        // Shows the formula text exactly as configured.
        info.add("MathFormula: " + formulaText);
    }
}
