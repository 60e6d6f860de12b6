/*
 * Tests two paths for DimensionConfig: a round trip through the network codec and the build from
 * lighter settings. Both compare Gson JSON trees, which check every serialised field.
 */
package com.cylelor.portals_dimensions.dimension;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cylelor.portals_dimensions.LighterSettings;
import com.cylelor.portals_dimensions.LighterSettingsTest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.FriendlyByteBuf;
import org.junit.jupiter.api.Test;

/** A dimension's config crosses the network whole (STREAM_CODEC) and is made from the lighter's settings (fromLighterSettings). */
class DimensionConfigTest {
    static final Gson GSON = new Gson();

    @Test
    void streamCodecRoundTrip() {
        DimensionConfig c = new DimensionConfig("portals_dimensions:moon");
        c.setFormula("sin(x) * 9 - y");
        c.setBiomeList(List.of("minecraft:desert", "minecraft:forest"));
        c.setSmoothTerrain(false);
        c.setFogDensity(0.9f);
        c.setCloudColor(0x123456);
        FriendlyByteBuf buf = new FriendlyByteBuf();
        DimensionConfig.STREAM_CODEC.encode(buf, c);
        // The decoded copy must serialise to the same JSON as the original, including the fields
        // left at their defaults.
        assertEquals(GSON.toJsonTree(c), GSON.toJsonTree(DimensionConfig.STREAM_CODEC.decode(FriendlyByteBuf.wrap(buf.toBytes()))));
    }

    @Test
    void fromLighterSettingsCopiesItsFieldsAndTheBiomeList() {
        List<String> biomes = new ArrayList<>(List.of("minecraft:desert"));
        // A mutable list, so the test can change it after the build.
        LighterSettings s = LighterSettingsTest.S.withBiomeList(biomes);
        DimensionConfig c = DimensionConfig.fromLighterSettings(s, "portals_dimensions:moon");
        // Expected: the defaults, with the settings' value for each field of the same name that it copies.
        JsonObject want = GSON.toJsonTree(new DimensionConfig("portals_dimensions:moon")).getAsJsonObject();
        JsonObject from = GSON.toJsonTree(s).getAsJsonObject();
        for (String k : List.of("displayName", "terrainType", "biomeId", "mixedBiomes", "biomeList", "skyColor", "fogColor", "ambientLightColor",
                "waterColor", "lightLevel", "gravityMultiplier", "dayNightCycle", "fixedTime", "mobSpawning", "coordinateScale", "particleType",
                "particleIntensity", "weatherLock", "ambientSounds")) {
            // Each listed field overwrites the default with the settings' serialised value.
            want.add(k, from.get(k));
        }
        assertEquals(want, GSON.toJsonTree(c));
        // The config must hold its own copy of the biome list; a later change to the caller's list
        // must not reach it.
        biomes.add("minecraft:forest");
        assertEquals(List.of("minecraft:desert"), c.getBiomeList());
    }
}
