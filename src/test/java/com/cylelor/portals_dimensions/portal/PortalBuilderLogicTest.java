package com.cylelor.portals_dimensions.portal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylelor.portals_dimensions.LighterSettings;
import com.cylelor.portals_dimensions.ModBlocks;
import com.cylelor.portals_dimensions.block.CustomPortalBlockEntity;
import java.nio.file.Path;
import java.util.TreeSet;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Lighting a frame (PortalBuilderLogic.tryBuildPortal): the planes and orientations it takes, what it fills, the frames it refuses. */
class PortalBuilderLogicTest {
    static final LighterSettings S = LighterSettings.defaults();
    static ServerLevel end;

    @BeforeAll
    static void boot(@TempDir Path dir) {
        end = new MinecraftServer(dir).getLevel(Level.END);
    }

    static void fill(int x1, int y1, int z1, int x2, int y2, int z2, Block b) {
        for (int x = x1; x <= x2; x++) for (int y = y1; y <= y2; y++) for (int z = z1; z <= z2; z++) end.setBlock(new BlockPos(x, y, z), b.defaultBlockState(), 3);
    }

    /**
     * One char a block of the box, x fastest, then z, then y: P a portal, '.' air, else the first letter of the id's path. Adds to lines,
     * if given, "state id target return colour frame WxH horizontalAxis hasDestX,Y,Z" of each portal block.
     */
    static String draw(Level l, TreeSet<String> lines, int x1, int y1, int z1, int x2, int y2, int z2) {
        StringBuilder s = new StringBuilder();
        for (int y = y1; y <= y2; y++) for (int z = z1; z <= z2; z++) for (int x = x1; x <= x2; x++) {
            BlockState st = l.getBlockState(new BlockPos(x, y, z));
            s.append(st.is(ModBlocks.CUSTOM_PORTAL) ? 'P' : st.isAir() ? '.' : st.toString().charAt(10));
            if (lines != null && l.getBlockEntity(new BlockPos(x, y, z)) instanceof CustomPortalBlockEntity be) {
                lines.add((st.toString().substring(32) + " " + be.getPortalId() + " " + be.getTargetDimension() + " " + be.getReturnDimension() + " "
                        + Integer.toHexString(be.getPortalColor()) + " " + be.getFrameBlock() + " " + be.getPortalWidth() + "x" + be.getPortalHeight()
                        + " " + be.isHorizontal() + be.getNormalAxis() + " " + be.hasDestination() + be.getDestX() + "," + be.getDestY() + "," + be.getDestZ())
                        .replace("minecraft:", ""));
            }
        }
        return s.toString();
    }

    /** Lights the frame clicked at x y z; a refusal must leave the blocks around it as they were. */
    static boolean light(int x, int y, int z, LighterSettings s) {
        String before = draw(end, null, x - 8, y - 8, z - 8, x + 8, y + 8, z + 8);
        boolean lit = PortalBuilderLogic.tryBuildPortal(end, new BlockPos(x, y, z), Direction.UP, s, new ServerPlayer(null, end, "P", UUID.randomUUID()));
        if (!lit) assertEquals(before, draw(end, null, x - 8, y - 8, z - 8, x + 8, y + 8, z + 8));
        return lit;
    }

    /** Asserts the box holds exactly the picture, no portal lies near it, and its portal blocks share one line; returns their id. */
    static String assertLit(Level l, String line, String picture, int x1, int y1, int z1, int x2, int y2, int z2) {
        TreeSet<String> lines = new TreeSet<>();
        assertEquals(picture, draw(l, lines, x1, y1, z1, x2, y2, z2));
        assertEquals(picture.replaceAll("[^P]", ""), draw(l, null, x1 - 3, y1 - 3, z1 - 3, x2 + 3, y2 + 3, z2 + 3).replaceAll("[^P]", ""));
        assertEquals(line, String.join("\n", lines).replaceFirst(" [-0-9a-f]{36} ", " ID "));
        return lines.first().split(" ")[1];
    }

    @Test
    void verticalFramesFillExactlyTheirInterior() {
        // XY plane at z 0: interior x 0..3, y 101..105 (4x5), refused as HORIZONTAL
        fill(-1, 100, 0, 4, 106, 0, Blocks.OBSIDIAN);
        fill(0, 101, 0, 3, 105, 0, Blocks.AIR);
        LighterSettings s = S.withTargetDimension("Portals_Dimensions:Moon").withPortalColor(0xFF123456);
        assertFalse(light(1, 100, 0, s.withOrientation(LighterSettings.Orientation.HORIZONTAL)));
        assertTrue(light(1, 100, 0, s));
        assertLit(end, "[axis=z,horizontal=false] ID portals_dimensions:moon the_end ff123456 obsidian 4x5 falseZ false-1,-1,-1",
                "oooooo" + "oPPPPo".repeat(5) + "oooooo", -1, 100, 0, 4, 106, 0);
        // YZ plane at x 20: interior z 0..1, y 101..103, as a 2x3 portal
        fill(20, 100, -1, 20, 104, 2, Blocks.OBSIDIAN);
        fill(20, 101, 0, 20, 103, 1, Blocks.AIR);
        assertTrue(light(20, 100, 0, S.withPortalWidth(2).withPortalHeight(3)));
        assertLit(end, "[axis=x,horizontal=false] ID overworld the_end ff6b3fa0 obsidian 2x3 falseX false-1,-1,-1",
                "oooo" + "oPPo".repeat(3) + "oooo", 20, 100, -1, 20, 104, 2);
    }

    @Test
    void flatFrameLightsOnlyWhenHorizontal() {
        // XZ plane at y 120: interior x 40..43, z 0..4
        fill(39, 120, -1, 44, 120, 5, Blocks.OBSIDIAN);
        fill(40, 120, 0, 43, 120, 4, Blocks.AIR);
        assertFalse(light(41, 120, -1, S));
        assertTrue(light(41, 120, -1, S.withOrientation(LighterSettings.Orientation.HORIZONTAL)));
        assertLit(end, "[axis=x,horizontal=true] ID overworld the_end ff6b3fa0 obsidian 4x5 trueY false-1,-1,-1",
                "oooooo" + "oPPPPo".repeat(5) + "oooooo", 39, 120, -1, 44, 120, 5);
    }

    @Test
    void badFramesAreRefusedUntouched() {
        // The XY frame above, at x 60 missing a side block, at 80 with stone inside, at 100 with its left side doubled
        for (int x = 60; x <= 100; x += 20) {
            fill(x - 1, 100, 0, x + 4, 106, 0, Blocks.OBSIDIAN);
            fill(x, 101, 0, x + 3, 105, 0, Blocks.AIR);
        }
        fill(59, 103, 0, 59, 103, 0, Blocks.AIR);
        fill(82, 104, 0, 82, 104, 0, Blocks.STONE);
        fill(98, 100, 0, 98, 106, 0, Blocks.OBSIDIAN);
        for (int x = 60; x <= 100; x += 20) assertFalse(light(x + 1, 100, 0, S), "frame at " + x);
        // An unknown id reads as air: this water cell, ringed by air and then stone, would be a 1x1 air frame.
        fill(120, 100, 0, 120, 100, 0, Blocks.WATER);
        for (int[] d : new int[][] {{2, 0}, {-2, 0}, {0, 2}, {0, -2}}) fill(120, 100 + d[0], d[1], 120, 100 + d[0], d[1], Blocks.STONE);
        assertFalse(light(120, 100, 0, S.withPortalWidth(1).withPortalHeight(1).withFrameBlock("minecraft:no_such_block")));
    }
}
