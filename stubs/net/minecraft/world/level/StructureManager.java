// Stand-in for Minecraft: StructureManager; the stand-in has no structures.
package net.minecraft.world.level;

public class StructureManager {
}
