// Stand-in for Minecraft: MinecraftServer, here the integrated server of a singleplayer world.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.storage.DerivedLevelData;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.level.storage.WorldData;

public class MinecraftServer {
    private static final long SEED = 20261217L;
    private static final String[] BIOMES = {"plains", "desert", "forest", "taiga", "swamp", "jungle", "badlands", "savanna",
            "snowy_plains", "dark_forest", "birch_forest", "mushroom_fields", "ocean", "river", "beach", "nether_wastes",
            "the_end", "the_void"};

    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final LevelStorageSource.LevelStorageAccess storageSource;
    private final WorldData worldData;
    private final Path serverDirectory;
    private final RegistryAccess.Frozen registryAccess = createRegistries();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private int tickCount;

    /** A superflat overworld with the_nether and the_end, in a world named "New World" under the game directory. */
    public MinecraftServer(Path serverDirectory) {
        this.serverDirectory = serverDirectory;
        this.storageSource = new LevelStorageSource.LevelStorageAccess();
        PrimaryLevelData data = new PrimaryLevelData("New World");
        this.worldData = data;
        // The overworld here is always superflat with the default flat layers, and every world
        // shares the fixed SEED, whereas the game builds its dimensions from the world's own
        // options and seed.
        addLevel(Level.OVERWORLD, data, "overworld", new FlatLevelSource(FlatLevelGeneratorSettings.getDefault(
                registryAccess.lookupOrThrow(Registries.BIOME), registryAccess.lookupOrThrow(Registries.STRUCTURE_SET),
                registryAccess.lookupOrThrow(Registries.PLACED_FEATURE))));
        addLevel(Level.NETHER, new DerivedLevelData(data, data), "the_nether", noise("nether_wastes", NoiseGeneratorSettings.NETHER));
        addLevel(Level.END, new DerivedLevelData(data, data), "the_end", noise("the_end", NoiseGeneratorSettings.END));
        ServerLevel overworld = overworld();
        // The spawn is fixed at column 0,0 on the generator's base height, whereas the game
        // searches around the origin for a suitable spawn column.
        int spawnY = overworld.getChunkGenerator().getBaseHeight(0, 0, Heightmap.Types.MOTION_BLOCKING, overworld, null);
        data.setRespawnData(new LevelData.RespawnData(Level.OVERWORLD, new BlockPos(0, spawnY, 0)));
    }

    private void addLevel(ResourceKey<Level> key, ServerLevelData data, String type, ChunkGenerator generator) {
        Holder<DimensionType> dimensionType = registryAccess.<DimensionType>lookupOrThrow(Registries.DIMENSION_TYPE)
                .getOrThrow(ResourceKey.create(Registries.DIMENSION_TYPE, Identifier.parse(type)));
        levels.put(key, new ServerLevel(this, Runnable::run, storageSource, data, key, new LevelStem(dimensionType, generator),
                false, SEED, List.of(), true));
    }

    private ChunkGenerator noise(String biome, ResourceKey<NoiseGeneratorSettings> settings) {
        return new NoiseBasedChunkGenerator(
                new FixedBiomeSource(registryAccess.<Biome>lookupOrThrow(Registries.BIOME).getOrThrow(ResourceKey.create(Registries.BIOME, Identifier.parse(biome)))),
                registryAccess.<NoiseGeneratorSettings>lookupOrThrow(Registries.NOISE_SETTINGS).getOrThrow(settings));
    }

    /** The data-driven registries: vanilla biomes, the three dimension types and the seven noise settings. */
    private static RegistryAccess.Frozen createRegistries() {
        // Only these entries are registered, and the structure-set and placed-feature registries
        // stay empty, whereas the game fills all of them from the vanilla data pack.
        Registry<Biome> biomes = new Registry<>(Registries.BIOME, null);
        for (String id : BIOMES) Registry.register(biomes, Identifier.parse(id), new Biome());
        Registry<DimensionType> types = new Registry<>(Registries.DIMENSION_TYPE, null);
        Registry.register(types, Identifier.parse("overworld"), new DimensionType(-64, 384, true));
        Registry.register(types, Identifier.parse("the_nether"), new DimensionType(0, 256, false));
        Registry.register(types, Identifier.parse("the_end"), new DimensionType(0, 256, false));
        Registry<NoiseGeneratorSettings> noise = new Registry<>(Registries.NOISE_SETTINGS, null);
        Registry.register(noise, NoiseGeneratorSettings.OVERWORLD, new NoiseGeneratorSettings(63, true));
        Registry.register(noise, NoiseGeneratorSettings.LARGE_BIOMES, new NoiseGeneratorSettings(63, true));
        Registry.register(noise, NoiseGeneratorSettings.AMPLIFIED, new NoiseGeneratorSettings(63, true));
        Registry.register(noise, NoiseGeneratorSettings.NETHER, new NoiseGeneratorSettings(32, true));
        Registry.register(noise, NoiseGeneratorSettings.CAVES, new NoiseGeneratorSettings(32, true));
        Registry.register(noise, NoiseGeneratorSettings.END, new NoiseGeneratorSettings(0, false));
        Registry.register(noise, NoiseGeneratorSettings.FLOATING_ISLANDS, new NoiseGeneratorSettings(-64, false));
        return new RegistryAccess.Frozen(Map.of(Registries.BIOME, biomes, Registries.DIMENSION_TYPE, types, Registries.NOISE_SETTINGS, noise,
                Registries.STRUCTURE_SET, new Registry<StructureSet>(Registries.STRUCTURE_SET, null),
                Registries.PLACED_FEATURE, new Registry<PlacedFeature>(Registries.PLACED_FEATURE, null)));
    }

    /** One server tick: every level, then for each player natural spawning, the portal and the inventory. */
    public void tickServer() {
        tickCount++;
        for (ServerLevel level : getAllLevels()) level.tick(() -> true);
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) {
            spawnMobs(player);
            player.tickPortal();
            player.connection.syncInventory();
        }
    }

    /** One natural-spawn pass in the player's chunk, over every category; returns the categories it spawned. */
    public List<MobCategory> spawnMobs(ServerPlayer player) {
        // The game spawns from its chunk ticks around players and runs persistent categories only
        // every 400 ticks; this pass covers just the player's own chunk, with every category, on
        // each server tick.
        NaturalSpawner.SpawnState state = new NaturalSpawner.SpawnState();
        NaturalSpawner.spawnForChunk(player.level(), player.level().getChunkSource().getChunk(player.getBlockX() >> 4, player.getBlockZ() >> 4),
                state, new ArrayList<>(List.of(MobCategory.values())));
        return state.spawned();
    }

    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public Iterable<ServerLevel> getAllLevels() { return List.copyOf(levels.values()); }
    public PlayerList getPlayerList() { return playerList; }
    public RegistryAccess.Frozen registryAccess() { return registryAccess; }
    public WorldData getWorldData() { return worldData; }
    public Path getServerDirectory() { return serverDirectory; }
    public Commands getCommands() { return commands; }
    public int getTickCount() { return tickCount; }
}
