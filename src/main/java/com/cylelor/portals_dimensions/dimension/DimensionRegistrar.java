/*
 * Creates, reloads and deletes custom dimensions at runtime, building each ServerLevel from a
 * saved DimensionConfig and putting it straight into the server's level map through the mixin
 * accessor. registerDimensions passes every stored config to registerDimension, which resolves
 * biomes, dimension type and chunk generator, builds the level and applies the per-dimension game
 * rules. createDimension saves a config before registering it. deleteDimension undoes the work: it
 * removes portal blocks and lighter targets that point at the dimension, moves players out and
 * closes the level. failedDimensions is static state shared by these methods and exposed through
 * getFailedDimensions.
 */
package com.cylelor.portals_dimensions.dimension;

import com.cylelor.portals_dimensions.LighterSettings;
import com.cylelor.portals_dimensions.block.CustomPortalBlockEntity;
import com.cylelor.portals_dimensions.item.CustomLighterItem;
import com.cylelor.portals_dimensions.mixin.MinecraftServerMixin;
import com.cylelor.portals_dimensions.portal.TeleportHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.flat.FlatLayerInfo;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;
import net.minecraft.world.level.storage.DerivedLevelData;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.level.storage.WorldData;

public class DimensionRegistrar {

    /**
     * Ids of configs that failed in the latest registerDimensions pass. It is cleared at the start
     * of each pass, and deleteDimension also removes entries from it.
     */
    private static final List<String> failedDimensions = new ArrayList<>();

    /**
     * Returns quietly when no saved data is available. A config that fails, whether by a false
     * return or an exception, is recorded and the loop moves on, so one bad dimension does not
     * stop the others.
     */
    public static void registerDimensions(MinecraftServer server) {
        PortalDimensionData data = PortalDimensionData.get(server);
        if (data == null) return;

        failedDimensions.clear();
        int registered = 0;

        for (DimensionConfig config : data.getDimensions().values()) {
            try {
                if (registerDimension(server, config)) {
                    registered++;
                } else {
                    failedDimensions.add(config.getId());
                }
            } catch (Exception e) {
                System.err.println("[PortalsDimensions] Failed to register dimension: " + config.getId() + " - " + e.getMessage());
                failedDimensions.add(config.getId());
            }
        }

        if (registered > 0) {
            System.out.println("[PortalsDimensions] Registered " + registered + " custom dimension(s)");
        }

        if (!failedDimensions.isEmpty()) {
            System.out.println("[PortalsDimensions] WARNING: " + failedDimensions.size() + " dimension(s) could not be registered: " + String.join(", ", failedDimensions));
            System.out.println("[PortalsDimensions] Use /pdims reload to retry");
        }
    }

    /**
     * Lowercases first, then replaces every character outside a-z, 0-9, '/', '.', '_' and '-' with
     * an underscore, so the result is a usable identifier path. Example: "My World!" becomes
     * "my_world_". Different inputs can map to the same id, as "A b" and "a_b" both do.
     */
    private static String sanitizeId(String id) {
        return id.toLowerCase().replaceAll("[^a-z0-9/._-]", "_");
    }

    /**
     * Builds and installs one level under the portals_dimensions namespace. If a level with that
     * key already exists, it returns true without reapplying rules or the DimensionRules entry. If
     * any step throws, such as a malformed identifier or a biome missing from the registry, it
     * logs the stack trace and returns false.
     */
    private static boolean registerDimension(MinecraftServer server, DimensionConfig config) {
        String dimId = sanitizeId(config.getId());
        ResourceKey<Level> dimKey = ResourceKey.create(
            Registries.DIMENSION,
            Identifier.fromNamespaceAndPath("portals_dimensions", dimId)
        );

        if (server.getLevel(dimKey) != null) {
            System.out.println("[PortalsDimensions] Dimension already loaded: " + dimId);
            return true;
        }

        try {
            // The main biome is resolved even when mixed biomes are used, because the flat and
            // void generators below always take this single biome.
            Holder<Biome> biome = resolveBiome(server, config.getBiomeId());

            BiomeSource biomeSource;
            // Mixed biomes need at least two entries. A list with one entry, no entries or null
            // falls back to the fixed main biome.
            if (config.isMixedBiomes() && config.getBiomeList() != null && config.getBiomeList().size() > 1) {
                List<Holder<Biome>> biomeHolders = new ArrayList<>();
                for (String bId : config.getBiomeList()) {
                    biomeHolders.add(resolveBiome(server, bId));
                }
                biomeSource = new MathFormulaBiomeSource(biomeHolders);
            } else {
                biomeSource = new FixedBiomeSource(biome);
            }

            Holder<DimensionType> dimTypeHolder = resolveDimensionType(server, config);

            ChunkGenerator chunkGenerator = createChunkGenerator(server, config, biomeSource, biome, dimTypeHolder);

            LevelStem levelStem = new LevelStem(dimTypeHolder, chunkGenerator);

            // The mixin cast gives access to the storage source and to the levels map that the
            // level is added to below.
            MinecraftServerMixin serverAccess = (MinecraftServerMixin) server;
            ServerLevelData overworldData = (ServerLevelData) server.overworld().getLevelData();
            WorldData worldData = (WorldData) overworldData;
            // Derived data shares the overworld's rules and ignores its time setters, so this level
            // keeps its own copy of the rules and its own time of day.
            GameRules levelRules = overworldData.getGameRules().copy();
            ServerLevelData levelData = new DerivedLevelData(worldData, overworldData) {
                private long dayTime = overworldData.getDayTime();
                @Override public GameRules getGameRules() { return levelRules; }
                @Override public long getDayTime() { return dayTime; }
                @Override public void setDayTime(long time) { dayTime = time; }
            };

            // Uses the game's shared background workers, and the overworld seed so seeded
            // generation is tied to the world seed. List.of() gives this level no custom spawners.
            ServerLevel serverLevel = new ServerLevel(
                server,
                Util.backgroundExecutor(),
                serverAccess.getStorageSource(),
                levelData,
                dimKey,
                levelStem,
                false,
                server.overworld().getSeed(),
                List.of(),
                true
            );

            // Putting the level into the map is what lets server.getLevel and getAllLevels find
            // it. The "already loaded" check at the top of this method depends on it.
            serverAccess.getLevelsMap().put(dimKey, serverLevel);

            // A rule is written only where the config turns a feature off, or turns keepInventory
            // on. Every other rule keeps the value the level already reports.
            GameRules rules = serverLevel.getGameRules();
            if (config.isKeepInventory()) {
                rules.set(GameRules.KEEP_INVENTORY, true, null);
            }
            if (!config.isPvp()) {
                rules.set(GameRules.PVP, false, null);
            }
            if (!config.isFallDamage()) {
                rules.set(GameRules.FALL_DAMAGE, false, null);
            }
            if (!config.isMobSpawning()) {
                rules.set(GameRules.SPAWN_MOBS, false, null);
                rules.set(GameRules.SPAWN_MONSTERS, false, null);
            }
            if (!config.isFireSpread()) {
                // Fire spread is disabled by setting the spread radius around players to 0, not by
                // switching off a boolean.
                rules.set(GameRules.FIRE_SPREAD_RADIUS_AROUND_PLAYER, 0, null);
            }
            // With the cycle off, the level's day time is set to the configured fixed time. This
            // call writes it only once, at creation.
            if (!config.isDayNightCycle()) {
                levelData.setDayTime(config.getFixedTime());
            }

            // Registered last, after the level is in the map, so DimensionRules gets an entry only
            // for a level that was actually built.
            DimensionRules.register(dimKey, config);

            System.out.println("[PortalsDimensions] Created runtime dimension: " + dimId
                + " (terrain: " + config.getTerrainType() + ", biome: " + config.getBiomeId()
                + ", formula: " + config.getFormula() + ", scale: " + config.getCoordinateScale() + "x"
                + ", rules: keepInv=" + config.isKeepInventory() + " pvp=" + config.isPvp()
                + " fall=" + config.isFallDamage() + ")");
            return true;

        } catch (Exception e) {
            System.err.println("[PortalsDimensions] Failed to create dimension '" + dimId + "': " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Picks a generator from the terrain type. VOID and FLAT always use the single main biome and
     * ignore biomeSource. MATH and the noise-based types use biomeSource, so only they can show
     * mixed biomes.
     */
    private static ChunkGenerator createChunkGenerator(MinecraftServer server, DimensionConfig config,
            BiomeSource biomeSource, Holder<Biome> biome, Holder<DimensionType> dimTypeHolder) {
        String terrain = config.getTerrainType();
        RegistryAccess.Frozen registryAccess = server.registryAccess();

        if ("VOID".equals(terrain)) {
            // A single air layer spanning the dimension type's full height gives an empty world
            // that still carries the chosen biome. For example, a type 384 blocks tall gets one
            // 384-block air layer.
            int totalHeight = dimTypeHolder.value().height();
            List<FlatLayerInfo> layers = List.of(new FlatLayerInfo(totalHeight, Blocks.AIR));
            FlatLevelGeneratorSettings flatSettings = FlatLevelGeneratorSettings.getDefault(
                registryAccess.lookupOrThrow(Registries.BIOME),
                registryAccess.lookupOrThrow(Registries.STRUCTURE_SET),
                registryAccess.lookupOrThrow(Registries.PLACED_FEATURE)
            ).withBiomeAndLayers(layers, Optional.empty(), biome);

            return new FlatLevelSource(flatSettings);
        }

        if ("FLAT".equals(terrain)) {
            Block surfaceBlock = resolveBlock(config.getSurfaceBlock());
            Block undergroundBlock = resolveBlock(config.getUndergroundBlock());

            List<FlatLayerInfo> layers = new ArrayList<>();
            // Layers are listed bottom first, so bedrock goes first and the surface last. Total
            // thickness is 1 + (seaLevel - 60) + 5. With seaLevel 64 that gives 1 + 4 + 5 = 10 blocks.
            layers.add(new FlatLayerInfo(1, Blocks.BEDROCK));
            layers.add(new FlatLayerInfo(config.getSeaLevel() - 60, undergroundBlock));
            layers.add(new FlatLayerInfo(5, surfaceBlock));

            FlatLevelGeneratorSettings flatSettings = FlatLevelGeneratorSettings.getDefault(
                registryAccess.lookupOrThrow(Registries.BIOME),
                registryAccess.lookupOrThrow(Registries.STRUCTURE_SET),
                registryAccess.lookupOrThrow(Registries.PLACED_FEATURE)
            ).withBiomeAndLayers(layers, Optional.empty(), biome);

            return new FlatLevelSource(flatSettings);
        }

        // The custom generator receives the whole config along with the biome source and dimension
        // type.
        if ("MATH".equals(terrain)) {
            return new MathFormulaChunkGenerator(biomeSource, dimTypeHolder, config);
        }

        // Terrain names not matched above fall back to overworld noise settings. A null terrain
        // throws a NullPointerException in this switch, which registerDimension catches and
        // reports as a failure.
        ResourceKey<NoiseGeneratorSettings> noiseKey = switch (terrain) {
            case "NETHER" -> NoiseGeneratorSettings.NETHER;
            case "END" -> NoiseGeneratorSettings.END;
            case "LARGE_BIOMES" -> NoiseGeneratorSettings.LARGE_BIOMES;
            case "AMPLIFIED" -> NoiseGeneratorSettings.AMPLIFIED;
            case "CAVES" -> NoiseGeneratorSettings.CAVES;
            case "FLOATING_ISLANDS" -> NoiseGeneratorSettings.FLOATING_ISLANDS;
            default -> NoiseGeneratorSettings.OVERWORLD;
        };

        Holder<NoiseGeneratorSettings> noiseSettings = registryAccess.lookupOrThrow(Registries.NOISE_SETTINGS).getOrThrow(noiseKey);

        return new NoiseBasedChunkGenerator(biomeSource, noiseSettings);
    }

    /**
     * An unknown id resolves to the registry's default, air, and air itself is also replaced, so a
     * layer is never air. For example, "minecraft:air" and a misspelled id both give stone. A
     * malformed id makes Identifier.parse throw.
     */
    private static Block resolveBlock(String blockId) {
        Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(blockId));
        return block != Blocks.AIR ? block : Blocks.STONE;
    }

    /**
     * Throws when the id is malformed or not in the biome registry, and registerDimension turns
     * that into a failed dimension.
     */
    private static Holder<Biome> resolveBiome(MinecraftServer server, String biomeId) {
        Identifier id = Identifier.parse(biomeId);
        ResourceKey<Biome> key = ResourceKey.create(Registries.BIOME, id);
        return server.registryAccess().lookupOrThrow(Registries.BIOME).getOrThrow(key);
    }

    /**
     * Only three vanilla dimension types are used, and the flags take priority over terrain.
     * Ultrawarm or ceiling selects the nether type; otherwise no skylight selects the end type;
     * only after that does terrain decide. For example, END terrain with hasCeiling set gets the
     * nether type, and default terrain without skylight gets the end type.
     */
    private static Holder<DimensionType> resolveDimensionType(MinecraftServer server, DimensionConfig config) {
        ResourceKey<DimensionType> key;

        if (config.isUltrawarm() || config.isHasCeiling()) {
            key = ResourceKey.create(Registries.DIMENSION_TYPE, Identifier.fromNamespaceAndPath("minecraft", "the_nether"));
        } else if (!config.isHasSkylight()) {
            key = ResourceKey.create(Registries.DIMENSION_TYPE, Identifier.fromNamespaceAndPath("minecraft", "the_end"));
        } else {
            key = switch (config.getTerrainType()) {
                case "NETHER" -> ResourceKey.create(Registries.DIMENSION_TYPE, Identifier.fromNamespaceAndPath("minecraft", "the_nether"));
                case "END" -> ResourceKey.create(Registries.DIMENSION_TYPE, Identifier.fromNamespaceAndPath("minecraft", "the_end"));
                default -> ResourceKey.create(Registries.DIMENSION_TYPE, Identifier.fromNamespaceAndPath("minecraft", "overworld"));
            };
        }

        return server.registryAccess().lookupOrThrow(Registries.DIMENSION_TYPE).getOrThrow(key);
    }

    /**
     * Drops the cached saved data so the configs are read again, then runs a normal pass.
     * registerDimension skips levels already in the map, so only new or previously failed
     * dimensions are created, and the rules of loaded levels are not reapplied.
     */
    public static void reloadDimensions(MinecraftServer server) {
        System.out.println("[PortalsDimensions] Reloading dimensions...");
        PortalDimensionData.reset();
        registerDimensions(server);
        if (failedDimensions.isEmpty()) {
            System.out.println("[PortalsDimensions] All dimensions loaded successfully.");
        }
    }

    /**
     * Returns the live list, not a copy, so its contents change with the next register or delete
     * call.
     */
    public static List<String> getFailedDimensions() {
        return failedDimensions;
    }

    /**
     * The sanitized id is written back into the config before saving, so the stored key and the
     * level key agree. Saving comes first: if runtime creation fails, the config stays saved, is
     * retried on the next registerDimensions pass, and is not added to failedDimensions here.
     * Returns false, having changed nothing, when the id is already taken.
     */
    public static boolean createDimension(MinecraftServer server, DimensionConfig config) {
        PortalDimensionData data = PortalDimensionData.get(server);
        if (data == null) return false;

        String sanitizedId = sanitizeId(config.getId());
        config.setId(sanitizedId);

        if (data.getDimension(sanitizedId) != null) {
            System.out.println("[PortalsDimensions] Dimension already exists: " + sanitizedId);
            return false;
        }

        data.addDimension(config);
        data.save(server);

        System.out.println("[PortalsDimensions] Created dimension config: " + sanitizedId + " (terrain: " + config.getTerrainType() + ")");

        try {
            registerDimension(server, config);
        } catch (Exception e) {
            System.out.println("[PortalsDimensions] Config saved but runtime registration failed: " + sanitizedId + " - " + e.getMessage());
        }
        return true;
    }

    /**
     * Works from the sanitized id but matches portals and lighters against the full, sanitized and
     * raw forms, so a target stored in any of these forms is caught. Order matters: portal blocks
     * are found through TeleportHandler's cache before that cache is cleared at the end.
     */
    public static void deleteDimension(MinecraftServer server, String rawDimensionId) {
        PortalDimensionData data = PortalDimensionData.get(server);
        if (data == null) return;

        String dimensionId = sanitizeId(rawDimensionId);

        // The saved data is updated first, so the config is gone from storage even if a later
        // cleanup step throws.
        data.removeDimension(dimensionId);
        data.save(server);

        String fullTargetId = "portals_dimensions:" + dimensionId;
        HashSet<String> targetIds = new HashSet<>();
        targetIds.add(fullTargetId);
        targetIds.add(dimensionId);
        targetIds.add(rawDimensionId);

        int totalRemoved = 0;

        // Each cache entry maps dimension ids to portal positions for one linked portal. Entries
        // with an end in the deleted dimension are picked out first, then their ends in other
        // loaded dimensions are checked.
        for (Map.Entry<UUID, Map<String, BlockPos>> portalEntry : TeleportHandler.getPortalCache().entrySet()) {
            boolean inDeletedDim = false;
            for (String dimKey : portalEntry.getValue().keySet()) {
                if (targetIds.contains(dimKey)) {
                    inDeletedDim = true;
                    break;
                }
            }
            if (!inDeletedDim) continue;

            for (Map.Entry<String, BlockPos> dimEntry : portalEntry.getValue().entrySet()) {
                if (targetIds.contains(dimEntry.getKey())) continue;

                ResourceKey<Level> dimKey = ResourceKey.create(Registries.DIMENSION, Identifier.parse(dimEntry.getKey()));
                ServerLevel partnerLevel = server.getLevel(dimKey);
                if (partnerLevel == null) continue;

                BlockPos center = dimEntry.getValue();
                // Scans an 11x11x11 cube (offsets -5 to 5, 1,331 positions) around the cached
                // position, so portal blocks near that point are caught too. Only portal entities
                // targeting the deleted dimension are removed.
                for (int dx = -5; dx <= 5; dx++) {
                    for (int dy = -5; dy <= 5; dy++) {
                        for (int dz = -5; dz <= 5; dz++) {
                            BlockPos checkPos = center.offset(dx, dy, dz);
                            if (partnerLevel.getBlockEntity(checkPos) instanceof CustomPortalBlockEntity pbe
                                    && targetIds.contains(pbe.getTargetDimension())) {
                                partnerLevel.removeBlock(checkPos, false);
                                totalRemoved++;
                            }
                        }
                    }
                }
            }
        }

        // A second sweep finds portals that are not in the cache, but only in chunks that are
        // loaded and ready to send. Positions are collected inside the callback and removed
        // afterwards, so blocks are not removed while a chunk's block-entity map is being
        // iterated. The list is reused for each level and cleared after it.
        List<BlockPos> toRemove = new ArrayList<>();
        for (ServerLevel level : server.getAllLevels()) {
            level.getChunkSource().chunkMap.forEachReadyToSendChunk(chunk -> {
                for (Map.Entry<BlockPos, BlockEntity> entry : chunk.getBlockEntities().entrySet()) {
                    if (entry.getValue() instanceof CustomPortalBlockEntity pbe
                            && targetIds.contains(pbe.getTargetDimension())) {
                        toRemove.add(entry.getKey());
                    }
                }
            });

            for (BlockPos pos : toRemove) {
                level.removeBlock(pos, false);
                totalRemoved++;
            }
            toRemove.clear();
        }

        if (totalRemoved > 0) {
            System.out.println("[PortalsDimensions] Removed " + totalRemoved + " portal block(s) targeting " + dimensionId);
        }

        // Checks only online players' inventories. Each lighter aimed at the deleted dimension is
        // reset to the overworld, and its holder gets one message per such stack.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                ItemStack stack = player.getInventory().getItem(i);
                if (stack.getItem() instanceof CustomLighterItem) {
                    LighterSettings s = CustomLighterItem.getSettings(stack);
                    if (targetIds.contains(s.targetDimension())) {
                        CustomLighterItem.setSettings(stack, s.withTargetDimension("minecraft:overworld"));
                        player.sendSystemMessage(Component.literal("[Portals & Dimensions] Target dimension deleted, reset to overworld."));
                    }
                }
            }
        }

        ResourceKey<Level> dimKey = ResourceKey.create(Registries.DIMENSION, Identifier.fromNamespaceAndPath("portals_dimensions", dimensionId));
        DimensionRules.unregister(dimKey);
        // Removing the key hides the level from getLevel. The removed instance is still needed to
        // move players out and to close it.
        ServerLevel removed = ((MinecraftServerMixin) server).getLevelsMap().remove(dimKey);
        if (removed != null) {
            // Players still inside go to the world spawn, then the level's chunk storage is closed.
            BlockPos spawn = server.overworld().getLevelData().getRespawnData().pos();
            // Iterates a snapshot because teleporting a player out changes the level's player
            // list. The +0.5 centres the player on the spawn block.
            for (ServerPlayer player : List.copyOf(removed.players())) {
                player.teleportTo(server.overworld(), spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, Set.of(), player.getYRot(), player.getXRot(), true);
            }
            try {
                removed.close();
            } catch (IOException e) {
                System.err.println("[PortalsDimensions] Failed to close dimension '" + dimensionId + "': " + e.getMessage());
            }
        }

        // Only the sanitized form is removed, so a deleted id stored under that form no longer
        // shows as failed.
        failedDimensions.remove(dimensionId);

        // Cache cleanup runs last because the portal sweep above reads the cache.
        TeleportHandler.removePortalsInDimension(fullTargetId);

        System.out.println("[PortalsDimensions] Deleted dimension: " + dimensionId);
    }
}
