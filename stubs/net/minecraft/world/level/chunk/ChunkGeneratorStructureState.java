// Stand-in for Minecraft: ChunkGeneratorStructureState; the stand-in has no structures.
package net.minecraft.world.level.chunk;

public class ChunkGeneratorStructureState {
}
