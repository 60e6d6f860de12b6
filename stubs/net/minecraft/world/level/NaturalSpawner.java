// Stand-in for Minecraft: NaturalSpawner; mobs are not modelled, so a spawn is counted by category.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.LevelChunk;

public final class NaturalSpawner {
    /** One spawn attempt in the chunk for each category given. */
    public static void spawnForChunk(ServerLevel level, LevelChunk chunk, SpawnState state, List<MobCategory> categories) {
        state.spawned.addAll(categories);
    }

    /** The animals a chunk gets when it is generated; none exist in the stand-in. */
    public static void spawnMobsForChunkGeneration(WorldGenRegion region, Holder<Biome> biome, ChunkPos chunkPos, RandomSource random) {
    }

    public static class SpawnState {
        private final List<MobCategory> spawned = new ArrayList<>();

        public List<MobCategory> spawned() {
            return spawned;
        }
    }
}
