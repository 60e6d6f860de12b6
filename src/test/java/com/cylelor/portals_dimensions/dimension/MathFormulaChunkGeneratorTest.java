package com.cylelor.portals_dimensions.dimension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.Consumer;
import java.util.function.IntFunction;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import org.junit.jupiter.api.Test;

/** MATH terrain (MathFormulaChunkGenerator): 2D and 3D columns, clamps, bedrock, sea, ores, caves, base height and column. */
class MathFormulaChunkGeneratorTest {
    static final Consumer<DimensionConfig> PLAIN = c -> { }, SMOOTH = c -> c.setSmoothTerrain(true);

    /** Type -64..319, sea level 60, no caves, no ores, not smooth, unless tweaked. */
    static MathFormulaChunkGenerator gen(String formula, Consumer<DimensionConfig> tweak) {
        DimensionConfig c = new DimensionConfig("t");
        c.setFormula(formula);
        c.setSeaLevel(60);
        c.setCaveGeneration(false);
        c.setOreGeneration(false);
        c.setSmoothTerrain(false);
        tweak.accept(c);
        return new MathFormulaChunkGenerator(new FixedBiomeSource(null), new Holder.Reference<>(
                ResourceKey.create(Registries.DIMENSION_TYPE, Identifier.parse("t")), new DimensionType(-64, 384, true)), c);
    }

    static LevelChunk chunk(String formula, Consumer<DimensionConfig> tweak) {
        return (LevelChunk) gen(formula, tweak).fillFromNoise(null, null, null, new LevelChunk(new ChunkPos(0, 0), -64, 384)).join();
    }

    /** The blocks -64..319 as runs, e.g. "bedrock*3 stone*10 air*371". */
    static String runs(IntFunction<Object> at) {
        StringBuilder s = new StringBuilder();
        for (int y = -64, n = 1; y < 320; y++, n++) {
            String b = at.apply(y).toString().replace("minecraft:", "");
            if (y == 319 || !b.equals(at.apply(y + 1).toString().replace("minecraft:", ""))) {
                s.append(' ').append(b).append('*').append(n);
                n = 0;
            }
        }
        return s.substring(1);
    }

    static String column(String formula, Consumer<DimensionConfig> tweak) {
        LevelChunk c = chunk(formula, tweak);
        return runs(y -> c.getBlockState(new BlockPos(0, y, 0)));
    }

    /** The filled column, checked to equal the base column. */
    static String both(String formula) {
        assertEquals(column(formula, PLAIN), runs(gen(formula, PLAIN).getBaseColumn(0, 0, null, null)::getBlock));
        return column(formula, PLAIN);
    }

    static int height(String formula) {
        return gen(formula, PLAIN).getBaseHeight(0, 0, null, null, null);
    }

    /** The ids of the chunk's blocks in rows y1..y2. */
    static String rows(LevelChunk c, int y1, int y2) {
        StringBuilder s = new StringBuilder();
        for (int y = y1; y <= y2; y++) for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) s.append(c.getBlockState(new BlockPos(x, y, z))).append(' ');
        return s.toString();
    }

    @Test
    void columns2D() {
        // Smooth: floored; a fraction under 0.3 keeps the top underground; clamped to -61..317.
        assertEquals("bedrock*3 stone*112 water*10 air*259", column("50.2", SMOOTH));
        assertEquals("bedrock*3 stone*131 grass_block*1 air*249", column("70.4", SMOOTH));
        assertEquals("bedrock*3 stone*378 grass_block*1 air*2", column("1000.5", SMOOTH));
        assertEquals("bedrock*3 stone*1 water*121 air*259", column("-1000", SMOOTH));
        // Rounded: clamped to -60..317; the base height rounds and clamps to -64..319, and is the first free y above.
        assertEquals("bedrock*3 stone*112 grass_block*1 water*9 air*259", both("50.6"));
        assertEquals("bedrock*3 stone*1 grass_block*1 water*120 air*259", column("-1000", PLAIN));
        assertEquals("bedrock*3 stone*378 grass_block*1 air*2", column("1000", PLAIN));
        assertEquals("52 320 -63", height("50.6") + " " + height("1000") + " " + height("-1000"));
    }

    @Test
    void columns3D() {
        // Density above 0 is solid; a top above the sea is the surface block, one below it stays underground under water.
        assertEquals("bedrock*3 stone*141 grass_block*1 air*239", both("80.5 - y"));
        assertEquals("bedrock*3 stone*102 water*20 air*259", both("40.5 - y"));
        // Smooth: the block under the top is surface too. No water under a floating top.
        assertEquals("bedrock*3 stone*140 grass_block*2 air*239", column("(80.5 - y) * 10", SMOOTH));
        assertEquals("bedrock*3 air*152 stone*18 grass_block*1 air*210", column("10 - abs(y - 100)", PLAIN));
        assertEquals("81 -64", height("80.5 - y") + " " + height("0 * y - 1"));
    }

    @Test
    void oresOnlyInStoneAndCavesOffTheCrust() {
        String ores = rows(chunk("100", c -> c.setOreGeneration(true)), -64, 319);
        assertTrue(ores.contains("coal_ore ") && ores.contains("diamond_ore ") && ores.contains("lapis_ore "), ores);
        assertFalse(rows(chunk("100", c -> {
            c.setOreGeneration(true);
            c.setUndergroundBlock("minecraft:deepslate");
        }), -64, 319).contains("_ore "));
        // Cave air in rows -61, -60, 97, 98, 99: only above minY+3 and more than 2 under the surface (100).
        LevelChunk caves = chunk("100", c -> {
            c.setCaveGeneration(true);
            c.setCaveDensity(0.9f);
        });
        assertEquals("false true true false false",
                IntStream.of(-61, -60, 97, 98, 99).mapToObj(y -> "" + rows(caves, y, y).contains("air")).collect(Collectors.joining(" ")));
    }
}
