/*
 * Keeps a concurrent map from level key to the DimensionConfig of each custom dimension.
 * DimensionRegistrar fills it when a level is created and empties entries on delete or clear. The
 * query methods answer per-level rule questions; for a key with no config, keepInventory answers
 * false and every other check answers true, so dimensions without a config keep the unrestricted
 * default.
 */
package com.cylelor.portals_dimensions.dimension;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class DimensionRules {

    private static final Map<ResourceKey<Level>, DimensionConfig> configs = new ConcurrentHashMap<>();

    public static void register(ResourceKey<Level> key, DimensionConfig config) {
        configs.put(key, config);
    }

    public static void unregister(ResourceKey<Level> key) {
        configs.remove(key);
    }

    public static DimensionConfig getConfig(ResourceKey<Level> key) {
        return configs.get(key);
    }

    /**
     * Membership in the map is the only test, so a level that was loaded but never registered here
     * counts as not custom.
     */
    public static boolean isCustomDimension(ResourceKey<Level> key) {
        return configs.containsKey(key);
    }

    /**
     * Unlike the other checks, a missing config yields false here, so keepInventory is on only
     * when a config asks for it.
     */
    public static boolean keepInventory(ResourceKey<Level> key) {
        DimensionConfig c = configs.get(key);
        return c != null && c.isKeepInventory();
    }

    public static boolean pvpAllowed(ResourceKey<Level> key) {
        DimensionConfig c = configs.get(key);
        return c == null || c.isPvp();
    }

    public static boolean fallDamage(ResourceKey<Level> key) {
        DimensionConfig c = configs.get(key);
        return c == null || c.isFallDamage();
    }

    public static boolean fireSpread(ResourceKey<Level> key) {
        DimensionConfig c = configs.get(key);
        return c == null || c.isFireSpread();
    }

    public static boolean respawnAllowed(ResourceKey<Level> key) {
        DimensionConfig c = configs.get(key);
        return c == null || c.isRespawnAllowed();
    }

    public static boolean bedWorks(ResourceKey<Level> key) {
        DimensionConfig c = configs.get(key);
        return c == null || c.isBedWorks();
    }

    public static boolean mobSpawning(ResourceKey<Level> key) {
        DimensionConfig c = configs.get(key);
        return c == null || c.isMobSpawning();
    }

    public static boolean naturalSpawning(ResourceKey<Level> key) {
        DimensionConfig c = configs.get(key);
        return c == null || c.isNaturalSpawning();
    }

    public static void clear() {
        configs.clear();
    }
}
