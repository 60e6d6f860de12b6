// Stand-in for Minecraft: ClientLevel, the client's copy of the level it is in, built from what the server sends.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;

public class ClientLevel extends Level implements BlockAndTintGetter {
    private final RegistryAccess registryAccess;
    private final Map<ChunkPos, LevelChunk> chunks = new HashMap<>();
    private final List<String> particles = new ArrayList<>();

    public ClientLevel(ResourceKey<Level> dimension, Holder<DimensionType> dimensionType, RegistryAccess registryAccess) {
        super(dimension, dimensionType, true, RandomSource.create(dimension.hashCode()));
        this.registryAccess = registryAccess;
    }

    @Override
    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    /** Chunks the server sent nothing for read as air. */
    @Override
    protected LevelChunk chunkAt(BlockPos pos, boolean create) {
        ChunkPos chunkPos = ChunkPos.of(pos);
        return create ? chunks.computeIfAbsent(chunkPos, p -> new LevelChunk(p, getMinY(), getHeight())) : chunks.get(chunkPos);
    }

    /** Particles are shown, here listed by type (and colour for dust) until they are read. */
    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        String name = String.valueOf(BuiltInRegistries.PARTICLE_TYPE.getKey(particle.getType()));
        particles.add(particle instanceof DustParticleOptions dust ? name + " #" + String.format("%06X", dust.rgbColor() & 0xFFFFFF) : name);
    }

    public List<String> takeParticles() {
        List<String> taken = List.copyOf(particles);
        particles.clear();
        return taken;
    }

    /** Runs animateTick on every block within 16 blocks of the given position, as the client does each tick. */
    public void animateTick(int px, int py, int pz) {
        for (int x = px - 16; x <= px + 16; x++) {
            for (int y = py - 16; y <= py + 16; y++) {
                for (int z = pz - 16; z <= pz + 16; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    var state = getBlockState(pos);
                    if (!state.isAir()) state.getBlock().animateTick(state, this, pos, random);
                }
            }
        }
    }
}
