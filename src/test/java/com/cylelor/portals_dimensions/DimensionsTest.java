/*
 * Writes a config of eight dimensions in which broken names a biome id its registration fails on,
 * runs one session, then rewrites the file with a valid biome plus a new "Fire Land" entry and
 * sends /pdims reload in the same server. The transcript is split into start, before the rewrite,
 * and reload, after it. The tests check registration counts and warnings, command replies, block
 * columns for each terrain type, which dimension type each setting picks, per-dimension game
 * rules, and that reload builds only what was not yet loaded. Block queries are tied to their
 * dimension by slicing start between teleport lines.
 */
package com.cylelor.portals_dimensions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 11, 12, 14, 15, 16: saved dimensions built at start and on /pdims reload, terrains, biomes, dimension types, rules, commands. */
class DimensionsTest {
    private static final String FILE = "config/portals_dimensions/New World_portals_dimensions_dims.json";
    /**
     * The first %s is broken's biome id; the second is appended after lava, empty at start and
     * holding the Fire Land entry on reload.
     */
    private static final String DIMS = """
            {"hills": {"id": "hills", "displayName": "Hills", "terrainType": "MATH", "seaLevel": 40, "undergroundBlock": "minecraft:dirt",
              "smoothTerrain": false, "caveGeneration": false},
            "dunes": {"id": "dunes", "terrainType": "FLAT", "surfaceBlock": "minecraft:sand"},
            "empty": {"id": "empty", "terrainType": "VOID"},
            "broken": {"id": "broken", "terrainType": "END", "biomeId": "%s"},
            "arch": {"id": "arch", "terrainType": "MATH", "formula": "10 - abs(y - 40)", "seaLevel": 0, "smoothTerrain": false,
              "mixedBiomes": true, "biomeList": ["minecraft:desert", "minecraft:jungle", "minecraft:snowy_plains", "minecraft:badlands"]},
            "roof": {"id": "roof", "terrainType": "END", "hasCeiling": true, "hasSkylight": false},
            "dark": {"id": "dark", "terrainType": "NETHER", "hasSkylight": false},
            "lava": {"id": "lava", "terrainType": "NETHER"}%s}
            """;
    /**
     * Transcript up to the rewrite; reload holds only what comes after it.
     */
    private static String start;
    private static String reload;

    @BeforeAll
    static void play(@TempDir Path dir) {
        GameRun.writeFile(dir, FILE, DIMS.formatted("minecraft:nowhere", ""));
        // The game stays open across both batches, so reload runs against dimensions already
        // created at start.
        try (GameRun game = new GameRun(dir)) {
            // The teleport order hills, dunes, empty, arch, roof, dark, lava matters: part slices
            // between these lines, so each block query is read in the dimension it was sent in.
            start = game.send("/pdims list", "/pdims info hills", "/pdims info nope", "/pdims tp nope", "/pdims info bad:id",
                    "/pdims tp hills", "where", "block 0 50 0", "block 0 49 0", "block 0 -64 0", "block 0 -62 0", "block 0 -61 0",
                    "block -126 30 0", "block -126 40 0", "block -126 41 0", "debug",
                    "/pdims tp dunes", "where", "block 0 -64 0", "block 0 -63 0", "block 0 -61 0", "block 0 -60 0", "block 0 -56 0",
                    "/pdims tp empty", "where", "block 0 -64 0", "block 0 0 0", "block 0 100 0",
                    "/pdims tp arch", "where", "block 0 49 0", "block 0 48 0", "block 0 31 0", "block 0 30 0", "goto -2000 200 0", "where",
                    "/pdims tp roof", "where", "/pdims tp dark", "where", "/pdims tp lava", "where");
            // the bad biome fixed; an id needing sanitizing (only after the join, whose sync sends the raw id)
            GameRun.writeFile(dir, FILE, DIMS.formatted("minecraft:desert", """
                    , "Fire Land": {"id": "Fire Land", "terrainType": "END", "ultrawarm": true, "keepInventory": true, "pvp": false,
                      "fallDamage": false, "mobSpawning": false, "fireSpread": false}"""));
            // Fire_Land is typed with an underscore, as the command takes no space.
            game.send("/pdims reload", "/pdims list", "/pdims tp broken", "where", "/pdims tp Fire_Land", "where", "/pdims tp overworld");
            // finish yields the whole transcript; cutting off start's length leaves only the
            // reload batch and its shutdown.
            reload = game.finish().substring(start.length());
        }
    }

    private static void has(String text, String... lines) {
        // Newlines around the joined lines make each expected line match a whole line of output,
        // not a fragment of a longer one.
        String block = "\n" + String.join("\n", lines) + "\n";
        assertTrue(text.contains(block), block + "\n---\n" + text);
    }

    private static void blocks(String text, String... posAndBlock) {
        // Arguments come in pairs: a position, then the block id without its minecraft: prefix.
        for (int i = 0; i < posAndBlock.length; i += 2) has(text, "> block " + posAndBlock[i], "Block: minecraft:" + posAndBlock[i + 1]);
    }

    private static String part(String from, String to) {
        // Text from one teleport to the next; if either line is absent, indexOf returns -1 and
        // substring throws.
        return start.substring(start.indexOf("> /pdims tp " + from), start.indexOf("> /pdims tp " + to));
    }

    private static void arrives(String text, String dim, String dimensionLine, String positionLine) {
        has(text, "> /pdims tp " + dim, "[chat] Teleported to " + dim, "> where", dimensionLine, positionLine);
    }

    @Test
    void savedDimensionsLoadAtStartAndTheFailureIsNamed() {
        // Seven of the eight configured dimensions register; broken is named in the warning yet
        // still listed.
        has(start, "[PortalsDimensions] Registered 7 custom dimension(s)");
        has(start, "[PortalsDimensions] WARNING: 1 dimension(s) could not be registered: broken");
        has(start, "[chat] [PortalsDimensions] Configured dimensions: hills, dunes, empty, broken, arch, roof, dark, lava");
    }

    @Test
    void infoSummarizesAndUnknownOrBadIdsAreRefused() {
        // Hills sets no formula, so info shows the one it falls back to, sin(x/10)*cos(z/10)*20 +
        // 50.
        has(start, "> /pdims info hills", "[chat] === hills (Hills) ===", "Terrain: MATH | Biome: minecraft:plains | Sea: 40",
                "Surface: grass_block | Under: dirt | Fluid: water");
        has(start, "Formula: sin(x/10)*cos(z/10)*20 + 50", "> /pdims info nope", "[chat] Dimension not found: nope",
                "> /pdims tp nope", "[chat] Dimension not found: nope",
                "> /pdims info bad:id", "[chat] Incorrect argument for command", "pdims info bad:id<--[HERE]");
    }

    @Test
    void mathFormulaGivesSurfaceBedrockAndSea() {
        // At x = z = 0 that formula gives 0*1*20 + 50 = 50, so the surface block is at 50 and the
        // player stands at 51.
        arrives(start, "hills", "Dimension: portals_dimensions:hills (type minecraft:overworld)", "Position: 0.5 51.0 0.5, biome minecraft:plains");
        // Column -126 lies below sea level 40, so water fills up to 40 with air above.
        blocks(part("hills", "dunes"), "0 50 0", "grass_block", "0 49 0", "dirt", "0 -64 0", "bedrock", "0 -62 0", "bedrock", "0 -61 0", "dirt",
                "-126 30 0", "grass_block", "-126 40 0", "water", "-126 41 0", "air");
        has(start, "> debug", "Chunk generator: MathFormulaChunkGenerator", "MathFormula: sin(x/10)*cos(z/10)*20 + 50");
    }

    @Test
    void formulaWithYIsADensityAndMixedBiomesVary() {
        // Density 10 - abs(y - 40) is 1 at y = 49 and y = 31 but 0 at y = 50 and y = 30, so the
        // solid band is 31 to 49, with grass on top and the player at 50.
        arrives(start, "arch", "Dimension: portals_dimensions:arch (type minecraft:overworld)", "Position: 0.5 50.0 0.5, biome minecraft:snowy_plains");
        blocks(part("arch", "roof"), "0 49 0", "grass_block", "0 48 0", "stone", "0 31 0", "stone", "0 30 0", "air");
        has(start, "> goto -2000 200 0", "Player in portals_dimensions:arch at -2000.0 200.0 0.0", "> where",
                "Dimension: portals_dimensions:arch (type minecraft:overworld)", "Position: -2000.0 200.0 0.0, biome minecraft:jungle");
    }

    @Test
    void flatIsSandOverStoneAndVoidIsEmpty() {
        // Flat layers: bedrock at -64, stone from -63 to -61, sand from -60 up to -56, so arrival
        // is at -55.
        arrives(start, "dunes", "Dimension: portals_dimensions:dunes (type minecraft:overworld)", "Position: 0.5 -55.0 0.5, biome minecraft:plains");
        blocks(part("dunes", "empty"), "0 -64 0", "bedrock", "0 -63 0", "stone", "0 -61 0", "stone", "0 -60 0", "sand", "0 -56 0", "sand");
        // Void terrain has no ground, so arrival is at 160 and every queried block is air.
        arrives(start, "empty", "Dimension: portals_dimensions:empty (type minecraft:overworld)", "Position: 0.5 160.0 0.5, biome minecraft:plains");
        blocks(part("empty", "arch"), "0 -64 0", "air", "0 0 0", "air", "0 100 0", "air");
    }

    @Test
    void dimensionTypeFollowsUltrawarmCeilingSkylightThenTerrain() {
        // END with a ceiling gives the_nether type, NETHER without skylight gives the_end, and
        // plain NETHER and END keep their own types.
        has(start, "> /pdims tp roof", "[chat] Teleported to roof", "> where", "Dimension: portals_dimensions:roof (type minecraft:the_nether)");
        has(start, "> /pdims tp dark", "[chat] Teleported to dark", "> where", "Dimension: portals_dimensions:dark (type minecraft:the_end)");
        has(start, "> /pdims tp lava", "[chat] Teleported to lava", "> where", "Dimension: portals_dimensions:lava (type minecraft:the_nether)");
        has(reload, "> /pdims tp broken", "[chat] Teleported to broken", "> where", "Dimension: portals_dimensions:broken (type minecraft:the_end)");
    }

    @Test
    void ultrawarmEndWithUnsanitizedIdIsNetherTypedWithItsRulesAndTheOverworldKeepsItsOwn() {
        // The id "Fire Land" is reached as Fire_Land and shown as fire_land; ultrawarm makes an
        // END terrain nether-typed.
        has(reload, "> /pdims tp Fire_Land", "[chat] Teleported to Fire_Land", "> where", "Dimension: portals_dimensions:fire_land (type minecraft:the_nether)");
        has(reload, "Rules: keep_inventory=true pvp=false fall_damage=false spawn_mobs=false spawn_monsters=false fire_spread_radius_around_player=0",
                "> /pdims tp overworld", "[chat] Teleported to overworld", "> where", "Dimension: minecraft:overworld (type minecraft:overworld)");
        // The overworld's rules, the last output before shutdown, keep the defaults although Fire
        // Land changed its own.
        assertTrue(reload.endsWith("Rules: keep_inventory=false pvp=true fall_damage=true spawn_mobs=true spawn_monsters=true"
                + " fire_spread_radius_around_player=128\n> quit\n[Server] Stopping server\n"), reload);
    }

    @Test
    void reloadCreatesOnlyTheMissingDimensions() {
        // The seven dimensions loaded at start are skipped on reload.
        for (String id : new String[] {"hills", "dunes", "empty", "arch", "roof", "dark", "lava"}) {
            has(reload, "[PortalsDimensions] Dimension already loaded: " + id);
        }
        // Splitting on the marker gives one more piece than it has matches, so the count is
        // exactly two: broken and Fire Land.
        assertEquals(2, reload.split("Created runtime dimension: ").length - 1, reload);
        // Broken gets the defaults it left unset: the fallback formula, scale 8.0x and default
        // rules.
        has(reload, "[PortalsDimensions] Created runtime dimension: broken (terrain: END, biome: minecraft:desert, formula: "
                + "sin(x/10)*cos(z/10)*20 + 50, scale: 8.0x, rules: keepInv=false pvp=true fall=true)");
        // 9 is the seven from start plus broken and Fire Land.
        has(reload, "[PortalsDimensions] Registered 9 custom dimension(s)", "[PortalsDimensions] All dimensions loaded successfully.",
                "[chat] [PortalsDimensions] Dimension configs reloaded.",
                "> /pdims list", "[chat] [PortalsDimensions] Configured dimensions: hills, dunes, empty, broken, arch, roof, dark, lava, Fire Land");
    }
}
