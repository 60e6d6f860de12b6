// Stand-in for Minecraft: Biome; its key is all the stand-in uses.
package net.minecraft.world.level.biome;

public final class Biome {
}
