/*
 * Runs one scripted game session against a config of four custom dimensions, then a second session
 * in the same directory, and each test checks part of the captured transcript for exact text. The
 * script starts in the overworld, whose vanilla gravity, fog, spawn categories and bed respawn
 * serve as the baseline. It then teleports through moon, sun, storm and odd, where gravity, fixed
 * time, weather locks, particles, spawning, beds and visuals are compared with that baseline. All
 * state lives in the two static strings set once in play, so the tests only read them and need no
 * order.
 */
package com.cylelor.portals_dimensions;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 17 and 18: a custom dimension's rules and visuals, weather locks, particle interval, fallback and zero intensity, fog and light limits. */
class DimensionRulesTest {
    /**
     * Keys are dimension ids. Moon sets nearly every rule and visual; sun has no skylight, a
     * particle id the run treats as unknown and zero fog density; storm and odd set particle
     * intensity to 0, and odd gives its weather lock in lower case.
     */
    private static final String CONFIG = """
            {"moon": {"id": "moon", "terrainType": "FLAT", "gravityMultiplier": 0.5, "dayNightCycle": false, "fixedTime": 18000,
              "weatherLock": "RAIN", "particleType": "minecraft:flame", "particleIntensity": 1.0, "bedWorks": false,
              "respawnAllowed": false, "naturalSpawning": false, "fogColor": 16744448, "fogDensity": 1.0, "skyColor": 1122867,
              "lightLevel": 6, "waterColor": 11141290, "ambientSounds": false},
             "sun": {"id": "sun", "terrainType": "FLAT", "hasSkylight": false, "weatherLock": "CLEAR",
              "particleType": "minecraft:end_chest", "fogColor": 16744448, "fogDensity": 0.0},
             "storm": {"id": "storm", "terrainType": "FLAT", "weatherLock": "THUNDER", "particleIntensity": 0.0},
             "odd": {"id": "odd", "terrainType": "FLAT", "weatherLock": "rain", "particleIntensity": 0.0}}
            """;
    /**
     * Shared by the in-session check and the after-restart check. The colours follow from the
     * config: 16744448 is 0xFF8000, giving (1.000, 0.502, 0.000) since 128/255 is 0.502; 1122867
     * is #112233; 11141290 is 0xAA00AA; light level 6 gives 6/15 = 0.400.
     */
    private static final String MOON_VIEW = """
            > view
            Fog: colour (1.000, 0.502, 0.000), environmental end 465.5, render distance end 465.5
            Sky: #112233
            Ambient light: (0.400, 0.400, 0.400)
            Water: 0xAA00AA
            Ambient sounds: off
            """;
    /**
     * Transcript of the first session; restarted holds the second, which starts from the world
     * saved by the first.
     */
    private static String out;
    private static String restarted;

    @BeforeAll
    static void play(@TempDir Path dir) {
        // Written before the game starts, so the dimensions exist from startup rather than from a
        // reload.
        GameRun.writeFile(dir, "config/portals_dimensions/New World_portals_dimensions_dims.json", CONFIG);
        // Game time advances only through tick commands: 1 + 20 in moon gives 21, then 132 more in
        // sun gives 153, then 12000 in odd gives 12153, the times the where checks expect.
        out = GameRun.play(dir, "where", "view", "spawn", "fill 3 -60 3 3 -60 3 minecraft:red_bed", "sleep 3 -60 3", "die",
                "/pdims tp moon", "tick 20", "where", "view", "spawn", "fill 3 -55 3 3 -55 3 minecraft:red_bed", "sleep 3 -55 3", "die",
                "/pdims tp sun", "where", "tick 132", "view", "/pdims tp storm", "where",
                "/pdims tp odd", "view", "where", "tick 12000", "where", "/pdims tp sun", "where");
        // Only teleports and views, so the moon's visuals must come back without anything set
        // earlier in this run.
        restarted = GameRun.play(dir, "/pdims tp moon", "view");
    }

    private static void has(String text, String expected) {
        // The message prints both the wanted block and the whole transcript, as a failed contains
        // says nothing by itself.
        assertTrue(text.contains(expected), "expected:\n" + expected + "\nin:\n" + text);
    }

    /**
     * The time argument carries the rest of the game-time line (day time and weather); every
     * dimension checked here reports the plains biome.
     */
    private static String where(String dim, String type, String pos, String time) {
        return "> where\nDimension: portals_dimensions:" + dim + " (type minecraft:" + type + ")\nPosition: " + pos
                + ", biome minecraft:plains\nGame time: " + time + "\n";
    }

    @Test
    void levelWithoutConfigIsLeftAlone() {
        // Game time 1 and gravity 0.08 are the values moon's halving and fixed time are measured
        // against.
        has(out, """
                > where
                Dimension: minecraft:overworld (type minecraft:overworld)
                Position: 0.5 -60.0 0.5, biome minecraft:plains
                Game time: 1, day time: 1, weather: clear
                Gravity: 0.08
                """);
        has(out, """
                > view
                Fog: colour (0.753, 0.847, 1.000), environmental end 512.0, render distance end 512.0
                Sky: #78A7FF
                Ambient light: (1.000, 1.000, 1.000)
                Water: 0x3F76E4
                Ambient sounds: on
                > spawn
                Spawned in chunk 0 0: MONSTER, CREATURE, AMBIENT, AXOLOTLS, UNDERGROUND_WATER_CREATURE, WATER_CREATURE, WATER_AMBIENT, MISC
                """);
        // The overworld bed works: the player respawns one block above it, at 3.5 -59.0 3.5.
        has(out, """
                > sleep 3 -60 3
                [chat] Respawn point set
                Sleeping in the bed at 3 -60 3
                > die
                [chat] Player died
                Respawned in minecraft:overworld at 3.5 -59.0 3.5
                """);
    }

    @Test
    void rulesApplyInCustomDimension() {
        // Gravity 0.08 times the moon's multiplier 0.5 gives 0.04; day time stays at the fixed
        // 18000 while game time reaches 21.
        has(out, "> tick 20\nTicked 20; particles: minecraft:flame x10\n" + where("moon", "overworld", "3.5 -55.0 3.5", "21, day time: 18000, weather: rain")
                + "Gravity: 0.04\n");
        // With natural spawning off, CREATURE and AMBIENT drop out of the overworld's list; the
        // other categories remain.
        has(out, """
                > spawn
                Spawned in chunk 0 0: MONSTER, AXOLOTLS, UNDERGROUND_WATER_CREATURE, WATER_CREATURE, WATER_AMBIENT, MISC
                """);
        // The bed is refused, and after death the player lands at the overworld spawn 0.5 -60.0
        // 0.5, not at the earlier bed.
        has(out, """
                > sleep 3 -55 3
                [chat] Beds don't work in this dimension.
                Cannot sleep: OTHER_PROBLEM
                > die
                [chat] Player died
                Respawned in minecraft:overworld at 0.5 -60.0 0.5
                """);
    }

    @Test
    void visualsApplyInCustomDimension() {
        has(out, MOON_VIEW);
    }

    @Test
    void visualsComeFromJoinSyncAfterRestart() {
        has(restarted, "> /pdims tp moon\n[chat] Teleported to moon\n" + MOON_VIEW);
    }

    @Test
    void weatherLocksHoldAndUnknownValueLeavesNormalWeather() {
        // Storm holds thunder; odd's lower-case "rain" does not lock, so weather is clear at 153
        // and has turned to rain by 12153.
        has(out, where("storm", "overworld", "0.5 -55.0 0.5", "153, day time: 153, weather: thunder"));
        has(out, where("odd", "overworld", "0.5 -55.0 0.5", "153, day time: 153, weather: clear"));
        has(out, where("odd", "overworld", "0.5 -55.0 0.5", "12153, day time: 12153, weather: rain"));
        has(out, where("sun", "the_end", "0.5 9.0 0.5", "12153, day time: 12153, weather: clear"));
    }

    @Test
    void particlesEveryElevenTicksAtHalfIntensityUnknownIdAsPortalNoneAtZero() {
        has(out, where("sun", "the_end", "0.5 9.0 0.5", "21, day time: 21, weather: clear"));
        // 132 ticks give 12 bursts, one per 11 ticks; the sun's particle id shows as
        // minecraft:portal.
        has(out, "> tick 132\nTicked 132; particles: minecraft:portal x12\n");
        // Odd's intensity of 0 yields no particles at all over 12000 ticks.
        has(out, "> tick 12000\nTicked 12000; particles: none\n");
    }

    @Test
    void fogNeverLengthenedAndLightFifteenKeepsVanillaLight() {
        // Odd sets no fog, so it keeps the overworld's fog colour and the 512.0 end.
        has(out, "[chat] Teleported to odd\n> view\nFog: colour (0.753, 0.847, 1.000), environmental end 512.0, render distance end 512.0\n");
        // Sun's fog density 0.0 leaves the end at 512.0 rather than pushing it further out.
        has(out, """
                > view
                Fog: colour (1.000, 0.502, 0.000), environmental end 512.0, render distance end 512.0
                Sky: #6A9CFF
                Ambient light: (0.100, 0.100, 0.100)
                Water: 0x3F76E4
                Ambient sounds: on
                > /pdims tp storm
                """);
    }
}
