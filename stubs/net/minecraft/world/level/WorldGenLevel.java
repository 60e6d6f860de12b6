// Stand-in for Minecraft: WorldGenLevel, the view of a level during generation.
package net.minecraft.world.level;

public interface WorldGenLevel {
}
