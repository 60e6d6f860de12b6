// Stand-in for Minecraft: StructureSet; the stand-in registers none.
package net.minecraft.world.level.levelgen.structure;

public final class StructureSet {
}
