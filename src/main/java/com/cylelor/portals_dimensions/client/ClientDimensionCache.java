/*
 * Keeps a client-side map from dimension key to DimensionConfig in a static ConcurrentHashMap, so
 * entries can be written and read concurrently. A key counts as custom exactly when it has an
 * entry, and clear empties the map.
 */
package com.cylelor.portals_dimensions.client;

import com.cylelor.portals_dimensions.dimension.DimensionConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ClientDimensionCache {

    private static final Map<ResourceKey<Level>, DimensionConfig> configs = new ConcurrentHashMap<>();

    public static void put(ResourceKey<Level> key, DimensionConfig config) {
        configs.put(key, config);
    }

    public static DimensionConfig get(ResourceKey<Level> key) {
        return configs.get(key);
    }

    public static boolean isCustom(ResourceKey<Level> key) {
        return configs.containsKey(key);
    }

    /**
     * Only the path of each key is returned, so dimensions sharing a path in different namespaces
     * appear twice; order follows the map's unspecified iteration.
     */
    public static List<String> getAllIds() {
        List<String> ids = new ArrayList<>();
        for (ResourceKey<Level> key : configs.keySet()) {
            ids.add(key.identifier().getPath());
        }
        return ids;
    }

    /**
     * This is a linear scan on the path alone: with duplicate paths across namespaces, whichever
     * entry iteration meets first wins, and null is returned when none match.
     */
    public static DimensionConfig getByPath(String path) {
        for (Map.Entry<ResourceKey<Level>, DimensionConfig> entry : configs.entrySet()) {
            if (entry.getKey().identifier().getPath().equals(path)) {
                return entry.getValue();
            }
        }
        return null;
    }

    public static void clear() {
        configs.clear();
    }
}
