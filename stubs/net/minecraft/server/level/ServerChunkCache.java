// Stand-in for Minecraft: ServerChunkCache, which generates a chunk with the level's generator when first reached.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public class ServerChunkCache {
    public final ChunkMap chunkMap = new ChunkMap();
    private final ServerLevel level;
    private final RandomState randomState = new RandomState();
    private final StructureManager structureManager = new StructureManager();

    ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public LevelChunk getChunk(int x, int z) {
        ChunkPos pos = new ChunkPos(x, z);
        LevelChunk chunk = chunkMap.get(pos);
        if (chunk == null) {
            chunk = generate(pos);
            chunkMap.put(chunk);
        }
        return chunk;
    }

    /** The generation steps in the game's order. */
    private LevelChunk generate(ChunkPos pos) {
        // The chunk is generated synchronously in the caller's thread, in one pass that sees only
        // this chunk, whereas the game schedules these steps asynchronously and lets a step read
        // neighbouring chunks.
        LevelChunk chunk = new LevelChunk(pos, level.getMinY(), level.getHeight());
        ChunkGenerator generator = level.getChunkGenerator();
        WorldGenRegion region = new WorldGenRegion(level, chunk);
        generator.createStructures(level.registryAccess(), new ChunkGeneratorStructureState(), structureManager, chunk,
                new StructureTemplateManager(), level.dimension());
        generator.createReferences(region, structureManager, chunk);
        generator.fillFromNoise(new Blender(), randomState, structureManager, chunk).join();
        generator.buildSurface(region, structureManager, randomState, chunk);
        generator.applyCarvers(region, level.getSeed(), randomState, region.getBiomeManager(), structureManager, chunk);
        generator.applyBiomeDecoration(region, chunk, structureManager);
        generator.spawnOriginalMobs(region);
        return chunk;
    }
}
