/*
 * Tests TeleportHandler on a MinecraftServer created in a temporary directory. findSafeY is run
 * over overworld columns prepared with water, lava, bedrock and air pockets, plus one End column.
 * buildPartnerPortal builds one horizontal and one vertical frame in the End. Portal checks reuse
 * PortalBuilderLogicTest.assertLit, so expected lines follow its draw format, with the UUID shown
 * as ID.
 */
package com.cylelor.portals_dimensions.portal;

import static com.cylelor.portals_dimensions.portal.PortalBuilderLogicTest.assertLit;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Arriving through a portal: TeleportHandler.findSafeY picks a cell to stand in, buildPartnerPortal builds the way back. */
class TeleportHandlerTest {
    @Test
    void safeYSkipsWaterLavaBedrockAndLowPocketsAndFallsBackToHalfTheTop(@TempDir Path dir) {
        MinecraftServer server = new MinecraftServer(dir);
        ServerLevel overworld = server.overworld();
        // Water at x 5 and bedrock at x 7 lie over the dirt (-63); under them, a pocket at -62 and -61 above the dirt qualifies.
        overworld.setBlock(new BlockPos(5, -60, 5), Blocks.WATER.defaultBlockState(), 3);
        for (int x : new int[] {7, 11}) overworld.setBlock(new BlockPos(x, -60, 5), Blocks.BEDROCK.defaultBlockState(), 3);
        for (int x : new int[] {5, 7, 11}) overworld.setBlock(new BlockPos(x, -62, 5), Blocks.AIR.defaultBlockState(), 3);
        for (int x : new int[] {5, 7}) overworld.setBlock(new BlockPos(x, -61, 5), Blocks.AIR.defaultBlockState(), 3);
        // Lava on the grass at x 9, and at x 11 a pocket one block high, under the grass: no cell qualifies.
        overworld.setBlock(new BlockPos(9, -60, 5), Blocks.LAVA.defaultBlockState(), 3);
        // The five results are joined into one string so a single assertion shows every column. x
        // 5 and x 7 give -62, the bottom of the two-block pocket. x 9 and x 11 get the overworld
        // fallback 160, and the End column gives 128.
        assertEquals("-62.0 -62.0 160.0 160.0 128.0", TeleportHandler.findSafeY(overworld, 5, 5) + " " + TeleportHandler.findSafeY(overworld, 7, 5)
                + " " + TeleportHandler.findSafeY(overworld, 9, 5) + " " + TeleportHandler.findSafeY(overworld, 11, 5)
                + " " + TeleportHandler.findSafeY(server.getLevel(Level.END), 0, 0));
    }

    @Test
    void partnerPortalsPointBackAtTheSource(@TempDir Path dir) {
        ServerLevel end = new MinecraftServer(dir).getLevel(Level.END);
        // A fixed UUID lets the test check that the id assertLit reads from each built portal is
        // the one passed in.
        UUID id = new UUID(7, 8);
        String back = " ID overworld the_end ff123456 crying_obsidian ";
        // A horizontal 3x2 build returns its own start position 0,50,0, with the ring of frame
        // blocks at x -1..3, z -1..2 on y 50.
        assertEquals(new BlockPos(0, 50, 0), TeleportHandler.buildPartnerPortal(end, 0, 50, 0, id, 0xFF123456, "minecraft:crying_obsidian", 3, 2,
                "minecraft:overworld", 10, 64, -5, true, null));
        // The portal leads to the overworld given and returns to the End it stands in; its
        // destination is the 10, 64, -5 passed in.
        assertEquals(id.toString(), assertLit(end, "[axis=x,horizontal=true]" + back + "3x2 trueY true10,64,-5",
                "ccccc" + "cPPPc".repeat(2) + "ccccc", -1, 50, -1, 3, 50, 2));
        // A vertical 2x3 build in the x 30 plane returns y 51, one above the given 50, because the
        // bottom frame row takes y 50.
        assertEquals(new BlockPos(30, 51, 0), TeleportHandler.buildPartnerPortal(end, 30, 50, 0, id, 0xFF123456, "minecraft:crying_obsidian", 2, 3,
                "minecraft:overworld", 10, 64, -5, false, "X"));
        assertEquals(id.toString(), assertLit(end, "[axis=x,horizontal=false]" + back + "2x3 falseX true10,64,-5",
                "cccc" + "cPPc".repeat(3) + "cccc", 30, 50, -1, 30, 54, 2));
        // The first build holds 5x4 = 20 blocks and the second 4x5 = 20, so 40 non-air blocks in
        // this box means nothing else was placed.
        assertEquals(40, PortalBuilderLogicTest.draw(end, null, -5, 45, -5, 35, 60, 5).replace(".", "").length(), "only these blocks");
    }
}
