// Stand-in for Minecraft: DimensionType, a level's height range and sky.
package net.minecraft.world.level.dimension;

public record DimensionType(int minY, int height, boolean hasSkyLight) {
}
