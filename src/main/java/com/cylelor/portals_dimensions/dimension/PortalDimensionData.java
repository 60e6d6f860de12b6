package com.cylelor.portals_dimensions.dimension;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

/**
 * Dimension configs keyed by id, stored per world as pretty-printed JSON. A single instance is
 * shared across the process.
 */
public class PortalDimensionData {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Type MAP_TYPE = new TypeToken<Map<String, DimensionConfig>>() {}.getType();
    private static final String FILE_NAME = "portals_dimensions_dims.json";

    private Map<String, DimensionConfig> dimensions = new HashMap<>();
    private boolean dirty = false;
    private boolean unreadable = false;
    private static PortalDimensionData instance;

    /**
     * Only the first call loads. Later calls return the same data whatever server is passed, until
     * reset().
     */
    public static PortalDimensionData get(MinecraftServer server) {
        if (instance == null) {
            instance = new PortalDimensionData();
            instance.load(getSavePath(server));
        }
        return instance;
    }

    private static Path getSavePath(MinecraftServer server) {
        String worldName = server.getWorldData().getLevelName();
        // For a world named "A", the file is
        // config/portals_dimensions/A_portals_dimensions_dims.json under the server directory.
        return server.getServerDirectory().resolve("config").resolve("portals_dimensions").resolve(worldName + "_" + FILE_NAME);
    }

    /**
     * A missing file or JSON null keeps the empty map. A file that cannot be read keeps it too,
     * and is never written over, so the dimensions stored in it are not lost.
     */
    private void load(Path path) {
        try {
            if (Files.exists(path)) {
                String json = Files.readString(path);
                Map<String, DimensionConfig> loaded = GSON.fromJson(json, MAP_TYPE);
                if (loaded != null) {
                    dimensions = loaded;
                }
            }
        } catch (IOException e) {
            System.err.println("[PortalsDimensions] Could not read " + path + ", it will not be saved over: " + e);
            unreadable = true;
        }
    }

    public void save(MinecraftServer server) {
        // Writes only after a change, and never over a file that could not be read. A failed write
        // leaves dirty set, so the next save retries.
        if (!dirty || unreadable) return;
        try {
            Path path = getSavePath(server);
            Files.createDirectories(path.getParent());
            Files.writeString(path, GSON.toJson(dimensions));
            dirty = false;
        } catch (IOException e) {
            System.err.println("[PortalsDimensions] Could not save dimension configs: " + e);
        }
    }

    /**
     * Returns the live map. Edits made through it do not mark the data dirty.
     */
    public Map<String, DimensionConfig> getDimensions() {
        return dimensions;
    }

    public void addDimension(DimensionConfig config) {
        // An existing id is replaced.
        dimensions.put(config.getId(), config);
        dirty = true;
    }

    public void removeDimension(String id) {
        dimensions.remove(id);
        dirty = true;
    }

    public DimensionConfig getDimension(String id) {
        return dimensions.get(id);
    }

    public static void reset() {
        instance = null;
    }
}
