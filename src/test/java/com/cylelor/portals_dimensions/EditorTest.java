/*
 * Drives the editor through one long GUI session of clicks at fixed screen positions, typing,
 * scrolling, clipboard commands and screenshots, and saves the transcript and PNGs. Tests then
 * read the screen-text line logged with each screenshot, pixel colours in the images, tooltips,
 * block and where output, and the config files left on disk. The clicks match the editor's layout,
 * so moving a widget moves the positions the script must use. The JSON exported mid-session is
 * edited and imported again in a last batch, which also deletes the dimension the player is
 * standing in. One test runs its own session under a German locale.
 */
package com.cylelor.portals_dimensions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 4 to 7, 13 and 19: the editor's portal, dimension and manage tabs, dimension deletion and the formula history. */
class EditorTest {
    /**
     * Static, so the screenshots written in play can be read back by each test.
     */
    @TempDir
    static Path DIR;
    private static final String DIMS = "config/portals_dimensions/New World_portals_dimensions_dims.json";
    /**
     * Tooltip of the saved lighter; %s is the frame block picked from the list at runtime.
     */
    private static final String GATE = "Gate\n  Name: Gate\n  Min Size: 3x6\n  Frame: minecraft:%s\n  Target: minecraft:the_nether\n"
            + "  Color: #FF4444\n  Particle: minecraft:portal\n  Weather: NONE\n  Sounds: OFF\n";
    /**
     * Size and colour are filled in per check: 4x5 and 123456 as pasted, 1x20 and 12FF56 after bad
     * values are typed.
     */
    private static final String PASTED = "Pasted\n  Name: Pasted\n  Min Size: %s\n  Frame: minecraft:obsidian\n  Target: minecraft:overworld\n"
            + "  Color: #%s\n  Particle: minecraft:flame\n  Weather: RAIN\n  Sounds: OFF\n";
    /**
     * Built from settings in code, so the tooltip after pasting shows whether every value survived
     * the trip.
     */
    private static final String CODE = LighterSettings.defaults().withDisplayName("Pasted").withPortalColor(0x123456)
            .withOrientation(LighterSettings.Orientation.HORIZONTAL).withParticleType("minecraft:flame").withWeatherLock("RAIN")
            .withAmbientSounds(false).withMobSpawning(false).withSpawnX(7).withUseCustomSpawn(true).generateShareCode();
    /**
     * frame is the block picked from the list; exported is the JSON copied from the manage tab.
     */
    private static String out, frame, exported;

    @BeforeAll
    static void play() {
        // One dimension exists before the editor opens, so the manage tab has a row to show.
        GameRun.writeFile(DIR, DIMS, "{\"pre\":{\"id\":\"pre\",\"terrainType\":\"FLAT\"}}");
        try (GameRun game = new GameRun(DIR)) {
            // Import with an empty clipboard first; then the portal tab: name, size, colour from the picker, the frame list.
            String start = game.send("creative", "use", "click 100 160", "click 360 53", shot("empty"), "close", "use", shot("open"),
                    "click 250 70", "type Gate", "click 200 114", "type 3", "click 245 114", "type 6", "click 190 147", "click 174 182",
                    "click 250 92", shot("frames"));
            // Screen text separates drawn items with " | ".
            List<String> frames = Arrays.asList(screen(start, "frames").split(" \\| "));
            // The list's order changes between runs: take its first shown block other than obsidian.
            int i = frames.get(frames.size() - 6).equals("obsidian") ? 1 : 0;
            frame = frames.get(frames.size() - 6 + i);
            String sofar = game.send("click 250 " + (109 + 16 * i), "click 250 204", "click 250 237", "click 345 248", shot("edited"),
                    "click 520 330", "close", "tooltip", "fill 0 -61 10 4 -54 10 minecraft:" + frame, "fill 1 -60 10 3 -55 10 minecraft:air",
                    "useon 1 -61 10 up", "block 2 -58 10", "use", "click 325 316", "clipboard", "close",
                    "creative", "use", "clipboard " + CODE, "click 368 316", "close", "tooltip", "use", "click 325 316", "clipboard",
                    "clipboard rubbish", "click 368 316", "close", "tooltip",
                    "use", "click 200 114", "type abc", "click 245 114", "type 99", "click 258 148", "type 300", "close", "tooltip",
                    // Each click reaches what is drawn where it lands, not what another tab or a closed section drew there.
                    "creative", "use", "click 100 115", "click 100 70", "click 160 245", "click 100 115", shot("stale"),
                    "click 290 222", "click 250 268", shot("over"),
                    "click 250 267", "click 185 348", "type 1.0", "close",
                    "creative", "use", "click 100 115", "click 200 57", shot("collapsed"), "click 200 57", "click 250 135", "click 250 217", shot("map"),
                    "click 250 245", "type sin(x/5)*30+60", shot("line"), "type sin(x/10)*20+50-y", shot("slice"), "click 500 190", shot("up"),
                    "click 516 190", shot("down"), "type w+1", shot("unknown"), "type x x", shot("syntax"),
                    "click 360 245", shot("preset1"), "click 360 245", shot("preset2"),
                    "click 250 73", "type alpha", "click 250 245", "type x*2+z", "scroll 250 200 -30", shot("scrolled"), "click 250 158", "click 250 180",
                    "scroll 250 200 30", "click 250 73", "type beta", "click 250 245", "type sin(x/5)*30+60", "scroll 250 200 -30", "click 250 180",
                    "scroll 250 200 30", shot("history"), "click 280 330", shot("chip"), "click 200 117", "click 250 328", shot("hidden"), "/pdims list",
                    "click 100 160", "clipboard {bad", "click 360 53", shot("bad"),
                    "click 200 73", shot("target"), "click 318 73", "click 342 95", "clipboard");
            // "Clipboard: " is 11 characters, so at points at the "{"; when no copy was logged,
            // lastIndexOf gives -1 and at is 10.
            int at = sofar.lastIndexOf("Clipboard: {\n") + 11;
            // The + 2 keeps the closing brace; a missing copy becomes "{}", which fails the later
            // checks instead of throwing here.
            exported = at < 11 ? "{}" : sofar.substring(at, sofar.indexOf("\n}\n", at) + 2);
            JsonObject gamma = JsonParser.parseString(exported).getAsJsonObject();
            // The exported alpha, given a new id, is imported as gamma.
            gamma.addProperty("id", "gamma");
            // The last commands stand in alpha and delete it from the manage tab, so the later
            // where and block lines show what the deletion did to the player and the portal.
            game.send("clipboard " + gamma, "click 360 53", "/pdims list", "click 200 95", "close", "/pdims tp alpha", "where", "/pdims tp overworld",
                    "fill 0 -61 5 5 -55 5 minecraft:obsidian", "fill 1 -60 5 4 -56 5 minecraft:air", "useon 1 -61 5 up", "block 2 -58 5",
                    "/pdims tp alpha", "use", "click 100 160", "click 368 95", "close", "tooltip", "where", "block 2 -58 5", "/pdims list");
            out = game.finish();
        }
    }

    private static String shot(String name) {
        // Absolute path, so screen and pixel can find the same file.
        return "shot " + DIR.resolve(name + ".png");
    }

    private static String screen(String text, String name) {
        // Finds the log line of this screenshot, then the screen text that follows; 13 is the
        // length of "Screen text: ".
        int i = text.indexOf("Saved screenshot as " + DIR.resolve(name + ".png") + "\nScreen text: ");
        assertTrue(i >= 0, name + "\n" + text);
        i = text.indexOf("Screen text: ", i) + 13;
        return text.substring(i, text.indexOf('\n', i));
    }

    private static String screen(String name) {
        return screen(out, name);
    }

    private static int pixel(String name, int x, int y) throws IOException {
        // Masking drops the alpha byte so results compare to plain 0xRRGGBB values.
        return ImageIO.read(DIR.resolve(name + ".png").toFile()).getRGB(x, y) & 0xFFFFFF;
    }

    /** Whether the terrain preview box holds a pixel of the line graph's colour. */
    private static boolean lineGraph(String name) throws IOException {
        // Scans the preview box from 402 to 524 across and 198 to 320 down; a single matching
        // pixel is enough.
        var image = ImageIO.read(DIR.resolve(name + ".png").toFile());
        for (int x = 402; x <= 524; x++) {
            for (int y = 198; y <= 320; y++) if ((image.getRGB(x, y) & 0xFFFFFF) == 0x5BA4E6) return true;
        }
        return false;
    }

    private static void has(String expected) {
        assertTrue(out.contains(expected), expected + "\n----\n" + out);
    }

    @Test
    void opensOnPortalTabWithEveryRowAndLivePreview() throws IOException {
        has("use: client SUCCESS, server SUCCESS\nScreen open: Portal & Dimension Editor\n");
        // Every drawn item of the opened editor in draw order, defaults included.
        assertEquals("Portal & Dimension Editor | P | Portal | D | Dimens | M | Manage | BASIC | Name | Frame | Size | VISUAL | Color | Particle | RULES"
                + " | Target | Weather | Rules | Day: ON | Mob: ON | Snd: ON | SPAWN | Custom | Custom: OFF | X | Y | Z | SHARE | Code"
                + " | Right-click lighter on a valid frame to bind | Portal Preview | VERTICAL | 4x5 | 4x5 | obsidian | overworld | Terrain Preview"
                + " | Save | Portal Lighter | Frame: obsidian | 4 | 5 | Orient: VERTICAL | 107 | 63 | 160 | Particle: portal | Weather: NONE"
                + " | Target: overworld | 0 | 64 | 0 | eyJwb3J0YWxXaWR0aCI | Copy | Paste", screen("open"));
        // Two preview rows differ by 0x18 in each channel: 0x6B3FA0 minus 0x181818 is 0x532788.
        assertEquals(0x6B3FA0, pixel("open", 477, 72));
        assertEquals(0x532788, pixel("open", 477, 74));
        // Before saving, the preview follows the typed size and the picked colour.
        assertTrue(screen("edited").contains(" | Portal Preview | VERTICAL | 3x6 | 3x6 | " + frame + " | the_nether | "), screen("edited"));
        // After the colour is picked, the same preview pixel shows 0xFF4444.
        assertEquals(0xFF4444, pixel("edited", 477, 72));
    }

    @Test
    void saveWritesTheHeldLighterOnBothSides() {
        // "Settings saved" comes twice: from the Save click and again on close.
        has("> click 520 330\n[chat] Settings saved\n> close\n[chat] Settings saved\nScreen closed\n> tooltip\n" + GATE.formatted(frame));
        // The server builds with its own stack.
        has("[chat] Portal built\nuseon: client SUCCESS, server SUCCESS\n> block 2 -58 10\nBlock: portals_dimensions:custom_portal[axis=z,horizontal=false]\n"
                + "Block entity: {TargetDimension:\"minecraft:the_nether\",ReturnDimension:\"minecraft:overworld\",PortalColor:16729156,"
                + "FrameBlock:\"minecraft:" + frame + "\",PortalWidth:3,PortalHeight:6,");
    }

    @Test
    void shareCodeCopiesWholeAndPastesEveryValue() {
        // 23 is the length of "> clipboard\nClipboard: "; the code is the rest of that line.
        String copied = out.substring(out.indexOf("> clipboard\nClipboard: ") + 23).lines().findFirst().orElseThrow();
        // Decoding the copied code must give exactly the settings typed into the editor.
        assertEquals(LighterSettings.defaults().withDisplayName("Gate").withPortalWidth(3).withPortalHeight(6).withFrameBlock("minecraft:" + frame)
                .withPortalColor(0xFF4444).withTargetDimension("minecraft:the_nether").withAmbientSounds(false), LighterSettings.fromShareCode(copied));
        // Pasted on a fresh lighter and saved, the code comes back whole; rubbish changes nothing.
        has("> tooltip\n" + PASTED.formatted("4x5", "123456") + "> use\n[chat] Settings saved\nuse: client SUCCESS, server SUCCESS\n"
                + "Screen open: Portal & Dimension Editor\n> click 325 316\n> clipboard\nClipboard: " + CODE + "\n> clipboard rubbish\n"
                + "> click 368 316\n> close\n[chat] Settings saved\nScreen closed\n> tooltip\n" + PASTED.formatted("4x5", "123456"));
    }

    @Test
    void savedFieldsAreParsedAndClamped() {
        // Width "abc" gives 1, height 99 is held to 20, and 300 in a colour channel is held to
        // 255, so 123456 becomes 12FF56.
        has("> type 300\nField: 300\n> close\n[chat] Settings saved\nScreen closed\n> tooltip\n" + PASTED.formatted("1x20", "12FF56"));
    }

    @Test
    void dimensionTabCollapsesScrollsAndPreviewsFormulas() throws IOException {
        // Clicking a section header collapses it to ▶ and hides its rows.
        assertTrue(screen("collapsed").contains(" | Manage | ▶ IDENTITY | ▼ TERRAIN | Type | "), screen("collapsed"));
        assertTrue(screen("map").contains(" | Manage | ▼ IDENTITY | ID | Name | ▼ TERRAIN | ") && screen("map").contains(" | 2D height | "), screen("map"));
        assertFalse(lineGraph("map"));
        assertTrue(lineGraph("line"));
        // A formula using y switches the preview to a slice at Y=63; ▲ moves it to 71 and ▼ back.
        assertTrue(screen("slice").contains(" | 3D slice Y=63 | ▲ | ▼ | "), screen("slice"));
        assertTrue(screen("up").contains(" | 3D slice Y=71 | ▲ | ▼ | "), screen("up"));
        assertTrue(screen("down").contains(" | 3D slice Y=63 | ▲ | ▼ | "), screen("down"));
        assertTrue(screen("unknown").contains(" | Formula | Unknown function or variable | "), screen("unknown"));
        assertTrue(screen("syntax").contains(" | Formula | Formula syntax error | "), screen("syntax"));
        // The button shows as much of "2D Easy:Rolling Hills" as fits; the field the preset's formula.
        assertTrue(screen("preset1").contains(" | sin(x/10)*cos(z/10)*20 | 2D Easy: | "), screen("preset1"));
        assertTrue(screen("preset2").contains(" | sin(x/5)*30 + 60 | 2D Easy: | "), screen("preset2"));
        assertFalse(screen("map").contains("Create Dimension"));
        // The Create button is reached only after scrolling to the end.
        assertTrue(screen("scrolled").contains(" | ▼ RULES | ") && screen("scrolled").endsWith(" | Create Dimension"), screen("scrolled"));
        // Create again: the id is taken, and the player is told so.
        has("[chat] Dimension alpha created\n> click 250 180\n[PortalsDimensions] Dimension already exists: alpha\n"
                + "[chat] [Portals & Dimensions] Dimension alpha already exists.\n> scroll 250 200 30\n");
        has("> /pdims tp alpha\n[chat] Teleported to alpha\n> where\nDimension: portals_dimensions:alpha (type minecraft:overworld)\n");
        has("> /pdims list\n[chat] [PortalsDimensions] Configured dimensions: pre, alpha, beta\n");
    }

    @Test
    void createKeepsTheCaveDensityWhereTheLocaleWritesDecimalCommas(@TempDir Path dir) throws IOException {
        // The locale makes default number formatting use decimal commas.
        try (GameRun game = new GameRun(dir, "-Duser.language=de", "-Duser.country=DE")) {
            game.send("creative", "use", "click 100 115", "click 250 73", "type komma", "scroll 250 200 -30", "click 250 70");
            game.finish();
        }
        String saved = Files.readString(dir.resolve(DIMS));
        // The cave density must still be saved with a dot, as JSON requires.
        assertTrue(saved.contains("\"caveDensity\": 0.12,"), saved);
    }

    @Test
    void clicksReachWhatIsDrawnWhereTheyLand() {
        // The click meant for the Dimension tab's Ore toggle lands on it, not on a Portal tab
        // widget drawn at the same spot.
        assertTrue(screen("stale").contains(" | Ore: ON | "), screen("stale"));
        // The Fluid list's last item lies over the next section's header.
        assertTrue(screen("over").contains(" | Fluid: air | ") && screen("over").contains(" | ▼ ATMOSPHERE & VISUALS | "), screen("over"));
        // The atmosphere section closed, the gravity field lies where the ambient colour's swatch was.
        has("> click 185 348\n> type 1.0\nField: 1.0\n");
        // The terrain section closed, the Weather button lies where a history chip was.
        assertTrue(screen("hidden").endsWith(" | Weather: NONE | 1.0 | 8.0 | 15 | 6000 | NONE | CLEAR"), screen("hidden"));
    }

    @Test
    void formulaHistoryIsKeptNewestFirstAsClickableChips() throws IOException {
        // Only the formulas of the two created dimensions are kept, the newest (beta's) first.
        assertEquals("[\n  \"sin(x/5)*30+60\",\n  \"x*2+z\"\n]", Files.readString(DIR.resolve("config/portals_dimensions_formulas.json")));
        assertTrue(screen("history").contains(" | Hist: | sin(x/5)*30+60 | x*2+z | "), screen("history"));
        assertTrue(screen("history").contains(" | Fluid: water | sin(x/5)*30+60 | 2D Easy: | "), screen("history"));
        // Clicking the second chip puts its formula into the field.
        assertTrue(screen("chip").contains(" | Fluid: water | x*2+z | 2D Easy: | "), screen("chip"));
    }

    @Test
    void manageTabListsTargetsClonesExportsAndImports() {
        // Importing with an empty clipboard leaves the list unchanged and says so.
        assertTrue(screen("empty").endsWith(" | Manage Dimensions | Import | pre | C | E | Del | Clipboard is empty"), screen("empty"));
        assertTrue(screen("bad").endsWith(" | Del | Failed to parse JSON from clipboard"), screen("bad"));
        // Clicking a row marks it active and sets it as the lighter's target.
        assertTrue(screen("target").endsWith(" | Import | pre | active | C | E | Del | alpha | C | E | Del | beta | C | E | Del | Target set to: pre"),
                screen("target"));
        // C clones pre as pre_copy; E on alpha's row copies its JSON to the clipboard.
        has("[chat] Dimension pre_copy created\n> click 342 95\n> clipboard\nClipboard: {\n  \"id\": \"alpha\",\n");
        assertTrue(exported.contains("\n  \"terrainType\": \"MATH\",\n") && exported.contains("\n  \"formula\": \"x*2+z\",\n"), exported);
        // The edited export imports under its new id gamma.
        has("[chat] Dimension gamma created\n> /pdims list\n[chat] [PortalsDimensions] Configured dimensions: pre, alpha, beta, pre_copy, gamma\n");
    }

    @Test
    void deleteRemovesConfigPortalsAndResetsLighters() throws IOException {
        // Before deletion the portal's block entity targets alpha.
        has("> block 2 -58 5\nBlock: portals_dimensions:custom_portal[axis=z,horizontal=false]\nBlock entity: {TargetDimension:\"alpha\",");
        has("[chat] [Portals & Dimensions] Target dimension deleted, reset to overworld.\n");
        has("[chat] Dimension alpha deleted\n");
        // The held lighter is back to its default name, size, frame and target.
        has("> tooltip\nPortal Lighter\n  Name: Portal Lighter\n  Min Size: 4x5\n  Frame: minecraft:obsidian\n  Target: minecraft:overworld\n");
        // The player, who stood in alpha, is back in the overworld.
        has("> where\nDimension: minecraft:overworld (type minecraft:overworld)\nPosition: 0.5 -60.0 0.5, biome minecraft:plains\n");
        has("> block 2 -58 5\nBlock: minecraft:air\n");
        has("> /pdims list\n[chat] [PortalsDimensions] Configured dimensions: pre, beta, pre_copy, gamma\n");
        // The file keeps the other dimensions and loses only alpha.
        String saved = Files.readString(DIR.resolve(DIMS));
        assertFalse(saved.contains("\"alpha\""), saved);
        assertTrue(saved.contains("\"gamma\""), saved);
    }
}
