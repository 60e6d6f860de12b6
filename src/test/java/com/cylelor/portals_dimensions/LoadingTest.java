package com.cylelor.portals_dimensions;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1 to 3: the mod loads into the game, its creative tab holds the lighter, and the lighter shows its settings or its item name. */
class LoadingTest {
    @Test
    void loadsWithMixinsTabAndTooltip(@TempDir Path dir) {
        String out = GameRun.play(dir, "creative", "tooltip", "/pdims list", "use", "click 250 70", "type", "close", "tooltip");
        for (String mixin : List.of("AmbientSoundsMixin", "EntityGravityMixin", "FogRendererMixin", "LightmapMixin", "MinecraftServerMixin",
                "NaturalSpawnerMixin", "ServerLevelMixin", "ServerPlayerBedMixin", "ServerPlayerRespawnMixin", "SkyRendererMixin", "WaterColorMixin")) {
            assertTrue(out.contains("[Mixin] applied " + mixin + " to "), mixin + "\n" + out);
        }
        assertTrue(out.contains("Tab \"Portals & Dimensions\": Portal Lighter\nMain hand: Portal Lighter"), out);
        assertTrue(out.contains("> tooltip\nPortal Lighter\n  Name: Portal Lighter\n  Min Size: 4x5\n  Frame: minecraft:obsidian\n"
                + "  Target: minecraft:overworld\n  Color: #6B3FA0\n  Particle: minecraft:portal\n  Weather: NONE\n  Sounds: ON\n"), out);
        assertTrue(out.contains("[chat] [PortalsDimensions] No custom dimensions configured."), out);
        // An empty name falls back to the translated item name.
        assertTrue(out.contains("> type\nField: \n> close\n[chat] Settings saved\nScreen closed\n> tooltip\nCustom Lighter\n  Name: \n  Min Size: 4x5\n"), out);
    }
}
