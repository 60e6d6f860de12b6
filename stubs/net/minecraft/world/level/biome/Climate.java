// Stand-in for Minecraft: Climate, the noise values biomes are picked by.
package net.minecraft.world.level.biome;

public class Climate {
    public static final class Sampler {
    }
}
