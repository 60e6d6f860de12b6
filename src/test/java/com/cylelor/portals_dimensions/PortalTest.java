/*
 * Plays a single game once, before any test, from a scripted list of commands, then lets each test
 * read its part of the printed transcript. play builds the list in IN with the frame and paste
 * helpers and stores the output in out. reply, block and has cut that output into the reply to one
 * command, found by its echo line. Every test depends on play having run. Any command a test looks
 * up must appear only once in the script, since reply finds the first echo.
 */
package com.cylelor.portals_dimensions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 8 to 10 (lighting a frame, portal travel, the portal block) and CustomPortalBlock's target resolution, in one game. */
class PortalTest {
    /**
     * Order matters: later commands act on blocks placed earlier, and each paste changes the
     * lighter settings used by the next useon.
     */
    private static final List<String> IN = new ArrayList<>();
    /**
     * Report for a vertical portal lit with the default lighter, with its UUID halves masked by
     * block. PortalColor -9748576 is 0xFF6B3FA0 read as a signed int, matching the client tint.
     * DestX -1 with HasDest:0b means no destination is stored yet.
     */
    private static final String A = "Block: portals_dimensions:custom_portal[axis=z,horizontal=false]\nBlock entity: {TargetDimension:"
            + "\"minecraft:overworld\",ReturnDimension:\"minecraft:overworld\",PortalColor:-9748576,FrameBlock:\"minecraft:obsidian\","
            + "PortalWidth:4,PortalHeight:5,PortalIdMost:_,PortalIdLeast:_,LighterUuidMost:_,LighterUuidLeast:_,DestX:-1,DestY:-1,"
            + "DestZ:-1,HasDest:0b,Horizontal:0b,NormalAxis:\"Z\",SpawnX:0,SpawnY:64,SpawnZ:0,UseCustomSpawn:0b}\nClient tint: 0xFF6B3FA0\n";
    private static String out;

    @BeforeAll
    static void play(@TempDir Path dir) {
        // Saves a dimension with id end for the world New World before the game starts;
        // resolvesTargetIds expects the target end to reach portals_dimensions:end.
        GameRun.writeFile(dir, "config/portals_dimensions/New World_portals_dimensions_dims.json", "{\"end\":{\"id\":\"end\",\"terrainType\":\"FLAT\"}}");
        LighterSettings d = LighterSettings.defaults();
        IN.add("creative");
        // The frame at x=0 is sound. The one at x=20 loses a side block at 25 -57 0. The one at
        // x=30 uses stone bricks, not obsidian.
        frame(0, -60, 0, "obsidian");
        frame(20, -60, 0, "obsidian");
        frame(30, -60, 0, "stone_bricks");
        // The line also builds a second sound frame running along z at x=10, and a flat obsidian
        // ring at y -60. Both flat-ring attempts aim at the block under the ring's hole. The
        // lighter screen is clicked between the first attempt, expected to fail, and the second,
        // expected to light a horizontal portal.
        Collections.addAll(IN, "fill 25 -57 0 25 -57 0 minecraft:air", "fill 10 -60 0 10 -54 5 minecraft:obsidian", "fill 10 -59 1 10 -55 4 minecraft:air",
                "fill 40 -60 0 45 -60 6 minecraft:obsidian", "fill 41 -60 1 44 -60 5 minecraft:air", "useon 2 -60 0 up", "useon 10 -60 2 up",
                "useon 22 -60 0 up", "useon 32 -60 0 up", "useon 42 -61 2 up", "block 2 -57 0", "block 1 -59 0", "block 4 -55 0", "block 10 -57 2",
                "block 22 -57 0", "block 32 -57 0", "block 42 -60 2", "use", "click 330 114", "close", "useon 42 -61 3 up", "block 42 -60 3");
        paste(d.withFrameBlock("minecraft:gold_block").withPortalColor(0x22AA55));
        Collections.addAll(IN, "use", "click 250 204", "click 250 237", "close");
        frame(-56, -60, -3, "gold_block");
        // The block queries come after the player has crossed to the nether. Their expected output
        // shows they describe the partner portal at (-54,33,-3). Re-entering the source at -52.5
        // then checks that the stored partner is reused.
        Collections.addAll(IN, "useon -54 -60 -3 up", "goto -53.5 -59 -2.5", "block -55 33 -3", "block -54 34 -3", "tick 40",
                "goto -53.5 34 -2.5", "goto -52.5 -58 -2.5", "goto -53.5 34.2 -2.5");
        // With a custom spawn, the partner is expected at the spawn point rather than over the
        // source's x and z.
        paste(d.withTargetDimension("minecraft:the_nether").withUseCustomSpawn(true).withSpawnX(-100).withSpawnY(50).withSpawnZ(-100));
        frame(60, -60, 0, "obsidian");
        Collections.addAll(IN, "useon 62 -60 0 up", "goto 62.5 -59 0.5", "block -101 50 -100", "goto -99.5 51 -99.5");
        String[] targets = {"the_end", "Minecraft:The End", "end"};
        // Three spellings of a target, each on its own frame at x=70, 80 and 90.
        for (int i = 0; i < 3; i++) {
            frame(70 + 10 * i, -60, 0, "obsidian");
            paste(d.withTargetDimension(targets[i]));
            IN.add("useon " + (72 + 10 * i) + " -60 0 up");
        }
        Collections.addAll(IN, "goto 72.5 -59 0.5", "goto 72.5 129 0.5", "goto 82.5 -59 0.5", "goto 82.5 129 0.5", "goto 92.5 -59 0.5");
        // This frame is built after the player has reached portals_dimensions:end, at y -55
        // instead of -60. Its target names no dimension.
        frame(90, -55, 10, "obsidian");
        paste(d.withTargetDimension("nowhere"));
        Collections.addAll(IN, "useon 92 -55 10 up", "goto 92.5 -54 10.5");
        out = GameRun.play(dir, IN.toArray(String[]::new));
    }

    /**
     * Builds a 6-wide, 7-tall frame in the x-y plane with a 4x5 opening, the default minimum size.
     * For example, frame(0,-60,0) fills 0..5 by -60..-54 and clears 1..4 by -59..-55, which gives
     * an axis=z portal.
     */
    private static void frame(int x, int y, int z, String block) {
        IN.add("fill " + x + " " + y + " " + z + " " + (x + 5) + " " + (y + 6) + " " + z + " minecraft:" + block);
        IN.add("fill " + (x + 1) + " " + (y + 1) + " " + z + " " + (x + 4) + " " + (y + 5) + " " + z + " minecraft:air");
    }

    private static void paste(LighterSettings s) {
        // The share code goes on the clipboard before the lighter screen is clicked. Later portals
        // then carry the pasted settings, as the gold frame and target tests show.
        Collections.addAll(IN, "clipboard " + s.generateShareCode(), "use", "click 368 316", "close");
    }

    /** What the game printed for a command, up to the next one. */
    private static String reply(String cmd) {
        // The leading newline keeps a longer command that ends with cmd from matching.
        int i = out.indexOf("\n> " + cmd + "\n");
        assertTrue(i >= 0, cmd + "\n" + out);
        // Skips the three characters before cmd and the newline after it.
        i += cmd.length() + 4;
        // The search starts one character back, so an empty reply finds the echo's own newline and
        // returns an empty string. Otherwise the result runs up to and includes the last newline
        // before the next command echo.
        return out.substring(i, out.indexOf("\n> ", i - 1) + 1);
    }

    private static String block(String pos) {
        // Portal and lighter UUID halves change on every run, so a value such as PortalIdMost:123L
        // becomes PortalIdMost:_.
        return reply("block " + pos).replaceAll("(Most|Least):-?\\d+L", "$1:_");
    }

    private static void has(String cmd, String... lines) {
        // The added leading newline lets an expected line match the reply's first line. Each
        // expected line must appear as a whole line.
        for (String line : lines) assertTrue(("\n" + reply(cmd)).contains("\n" + line + "\n"), cmd + ": " + line + "\n" + out);
    }

    @Test
    void lightsVerticalFramesWithOneSharedPortal() {
        has("useon 2 -60 0 up", "[chat] Portal built\nuseon: client SUCCESS, server SUCCESS");
        assertEquals(A, block("2 -57 0"));
        // The unmasked replies are compared, so every block in the opening must report the same
        // portal id and data.
        assertEquals(reply("block 2 -57 0"), reply("block 1 -59 0"));
        assertEquals(reply("block 2 -57 0"), reply("block 4 -55 0"));
        has("useon 10 -60 2 up", "[chat] Portal built");
        // A frame running along z gives an axis=x portal whose normal is X.
        assertEquals(A.replace("axis=z", "axis=x").replace("Axis:\"Z", "Axis:\"X"), block("10 -57 2"));
    }

    @Test
    void refusesBrokenForeignAndFlatFramesWhenVertical() {
        // The broken frame, the stone-brick frame and the flat ring while in vertical mode are all
        // refused on the server.
        for (String x : new String[] {"22 -60 0", "32 -60 0", "42 -61 2"}) {
            has("useon " + x + " up", "[chat] Invalid portal frame\nuseon: client SUCCESS, server FAIL");
        }
        for (String pos : new String[] {"22 -57 0", "32 -57 0", "42 -60 2"}) {
            assertEquals("Block: minecraft:air\nBlock entity: none\nClient tint: none\n", block(pos));
        }
    }

    @Test
    void lightsFlatFrameWhenHorizontal() {
        has("useon 42 -61 3 up", "[chat] Portal built");
        String b = block("42 -60 3");
        // A horizontal portal is stored with horizontal=true and NormalAxis Y.
        assertTrue(b.startsWith("Block: portals_dimensions:custom_portal[axis=x,horizontal=true]\n") && b.contains(",Horizontal:1b,NormalAxis:\"Y\","), b);
    }

    @Test
    void travelsToSafePartnerAndBackReusingIt() {
        // Negative coordinates: the partner stands over the source's own x and z, or at the custom spawn.
        has("goto -53.5 -59 -2.5", "[PD] Building partner portal at: (-54,33,-3)", "Player in minecraft:the_nether at -53.5 34.5 -2.5");
        // Gold frame blocks at the partner show that it copies the source's frame block.
        assertTrue(reply("block -55 33 -3").startsWith("Block: minecraft:gold_block\n"));
        has("goto -53.5 34 -2.5", "Player in minecraft:overworld at -53.5 -58.5 -2.5");
        has("goto -52.5 -58 -2.5", "[PD] findPartnerPortal: CACHE HIT at BlockPos{x=-54, y=34, z=-3}", "Player in minecraft:the_nether at -53.5 34.5 -2.5");
        assertFalse(reply("goto -52.5 -58 -2.5").contains("buildPartnerPortal"));
        has("goto 62.5 -59 0.5", "Player in minecraft:the_nether at -99.5 51.5 -99.5");
        assertTrue(reply("block -101 50 -100").startsWith("Block: minecraft:obsidian\n"));
    }

    @Test
    void portalBlockKeepsItsDataAndShowsItsColourOnTheClient() {
        // The partner's PortalColor 2271829 is 0x22AA55 with no alpha, while the client tint shows
        // 0xFF22AA55. Its destination -54,-59,-3 is the source portal's bottom block.
        assertEquals("Block: portals_dimensions:custom_portal[axis=z,horizontal=false]\nBlock entity: {TargetDimension:\"minecraft:overworld\","
                + "ReturnDimension:\"minecraft:the_nether\",PortalColor:2271829,FrameBlock:\"minecraft:gold_block\",PortalWidth:4,PortalHeight:5,"
                + "PortalIdMost:_,PortalIdLeast:_,LighterUuidMost:_,LighterUuidLeast:_,DestX:-54,DestY:-59,DestZ:-3,HasDest:1b,Horizontal:0b,"
                + "NormalAxis:\"Z\",SpawnX:0,SpawnY:64,SpawnZ:0,UseCustomSpawn:0b}\nClient tint: 0xFF22AA55\n", block("-54 34 -3"));
        // Dust particles must take the portal's colour, with a count of at least one.
        assertTrue(reply("tick 40").matches("Ticked 40; particles: minecraft:dust #22AA55 x[1-9]\\d*\n"), reply("tick 40"));
    }

    @Test
    void resolvesTargetIds() {
        has("goto 72.5 -59 0.5", "Player in minecraft:the_end at 72.5 129.5 0.5");
        has("goto 82.5 -59 0.5", "Player in minecraft:the_end at 82.5 129.5 0.5");
        // A config id with no namespace resolves to portals_dimensions:end.
        has("goto 92.5 -59 0.5", "Player in portals_dimensions:end at 92.5 -53.5 0.5");
        // A target that names no dimension still moves the player, to the overworld.
        has("goto 92.5 -54 10.5", "Player in minecraft:overworld at 92.5 -58.5 10.5");
    }
}
