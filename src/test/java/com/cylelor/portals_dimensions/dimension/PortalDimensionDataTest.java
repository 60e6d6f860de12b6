/*
 * Checks that PortalDimensionData saves custom dimensions to a per-world JSON file and reads them
 * back after its cached instance is dropped. It also checks that a missing file gives no
 * dimensions. reset clears the shared instance, so get reads from disk. Each test resets before
 * and after, so no state leaks between them.
 */
package com.cylelor.portals_dimensions.dimension;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Custom dimensions survive a restart (PortalDimensionData save and load); no file means none. */
class PortalDimensionDataTest {
    @Test
    void savedConfigsReadBackAndNoFileIsEmpty(@TempDir Path dir) {
        MinecraftServer server = new MinecraftServer(dir);
        // Without this reset, get could return an instance left by another test instead of reading
        // this directory.
        PortalDimensionData.reset();
        PortalDimensionData data = PortalDimensionData.get(server);
        // No file exists yet, so the map is empty.
        assertEquals(Map.of(), data.getDimensions());
        DimensionConfig moon = new DimensionConfig("portals_dimensions:moon");
        moon.setFormula("y - 3");
        moon.setSeaLevel(12);
        moon.setBiomeList(List.of("minecraft:desert", "minecraft:forest"));
        DimensionConfig mars = new DimensionConfig("portals_dimensions:mars");
        mars.setGravityMultiplier(0.4f);
        data.addDimension(moon);
        data.addDimension(mars);
        data.save(server);
        // The file lives under config/portals_dimensions, named after the world New World.
        assertTrue(Files.exists(dir.resolve("config/portals_dimensions/New World_portals_dimensions_dims.json")));
        // Dropping the instance forces the next get to load from the file just written.
        PortalDimensionData.reset();
        Gson gson = new Gson();
        // The loaded map is keyed by id, with each config equal field by field to the one saved.
        assertEquals(gson.toJsonTree(Map.of(moon.getId(), moon, mars.getId(), mars)), gson.toJsonTree(PortalDimensionData.get(server).getDimensions()));
        PortalDimensionData.reset();
    }

    @Test
    void aFileThatCannotBeReadIsNotWrittenOver(@TempDir Path dir) throws IOException {
        MinecraftServer server = new MinecraftServer(dir);
        Path file = dir.resolve("config/portals_dimensions/New World_portals_dimensions_dims.json");
        Files.createDirectories(file.getParent());
        // A display name saved in Latin-1, which is not UTF-8.
        byte[] stored = "{\"cafe\": {\"id\": \"cafe\", \"displayName\": \"Caf\u00e9\"}}".getBytes(StandardCharsets.ISO_8859_1);
        Files.write(file, stored);
        PortalDimensionData.reset();
        PortalDimensionData data = PortalDimensionData.get(server);
        data.addDimension(new DimensionConfig("new"));
        data.save(server);
        // A load that failed must leave the file byte for byte as it was, even after a dimension
        // is added and a save is called.
        assertArrayEquals(stored, Files.readAllBytes(file));
        PortalDimensionData.reset();
    }
}
