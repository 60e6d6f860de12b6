// Stand-in for Minecraft: ServerLevel, a dimension as the server runs it.
package net.minecraft.server.level;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.CustomSpawner;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.saveddata.WeatherData;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.ServerLevelData;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerLevelData levelData;
    private final ChunkGenerator generator;
    private final long seed;
    private final boolean tickTime;
    private final WeatherData weatherData = new WeatherData();
    private final List<ServerPlayer> players = new ArrayList<>();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

    public ServerLevel(MinecraftServer server, Executor dispatcher, LevelStorageSource.LevelStorageAccess storage, ServerLevelData levelData,
                       ResourceKey<Level> dimension, LevelStem stem, boolean isDebug, long seed, List<CustomSpawner> customSpawners, boolean tickTime) {
        super(dimension, stem.type(), false, RandomSource.create(seed ^ dimension.hashCode()));
        this.server = server;
        this.levelData = levelData;
        this.generator = stem.generator();
        this.seed = seed;
        this.tickTime = tickTime;
    }

    /** One game tick: the weather timers run, and the game time and the time of day advance. */
    public void tick(BooleanSupplier hasTimeLeft) {
        weatherData.tick(random);
        // The day time advances whenever tickTime is set, because no game rule is checked; in the
        // game the daylight-cycle rule can stop it.
        if (tickTime) {
            levelData.setGameTime(levelData.getGameTime() + 1);
            levelData.setDayTime(levelData.getDayTime() + 1);
        }
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer receiver, T particle, boolean overrideLimiter, boolean alwaysShow,
                                                            double x, double y, double z, int count, double xDist, double yDist, double zDist, double speed) {
        // Distance, count spread, speed and the force flags are ignored, whereas the game sends
        // only to a receiver within range.
        if (receiver.level() != this) return false;
        receiver.connection.sendParticles(particle, x, y, z, count);
        return true;
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        // Every player in the level gets the update at once, whereas the game marks the chunk
        // changed and sends only to the players tracking it.
        BlockEntity blockEntity = getBlockEntity(pos);
        for (ServerPlayer player : players) {
            player.connection.sendBlockUpdate(pos, newState, blockEntity == null ? null : blockEntity.getUpdatePacket());
        }
    }

    /** Closes the level: its loaded chunks are let go. */
    public void close() throws IOException {
        // Nothing is saved here, unlike the game, which saves and closes chunk storage.
        chunkSource.chunkMap.clear();
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // This always places air and ignores isMoving, whereas the game leaves the block's fluid,
        // so a waterlogged block becomes water.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    @Override
    protected LevelChunk chunkAt(BlockPos pos, boolean create) {
        return chunkSource.getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        return new BiomeManager(generator.getBiomeSource()).getBiome(pos);
    }

    @Override
    public RegistryAccess registryAccess() { return server.registryAccess(); }
    public MinecraftServer getServer() { return server; }
    public ServerLevelData getLevelData() { return levelData; }
    public WeatherData getWeatherData() { return weatherData; }
    public long getGameTime() { return levelData.getGameTime(); }
    public long getDayTime() { return levelData.getDayTime(); }
    public GameRules getGameRules() { return levelData.getGameRules(); }
    public List<ServerPlayer> players() { return players; }
    public ServerChunkCache getChunkSource() { return chunkSource; }
    public ChunkGenerator getChunkGenerator() { return generator; }
    public long getSeed() { return seed; }
}
