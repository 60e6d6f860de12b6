// Stand-in for Minecraft: BiomeColors, the biome-blended colours used by the renderer.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;

public class BiomeColors {
    private static final int VANILLA_WATER = 0x3F76E4;

    /** Every biome of the stand-in has vanilla's water colour. */
    public static int getAverageWaterColor(BlockAndTintGetter getter, BlockPos pos) {
        return VANILLA_WATER;
    }
}
