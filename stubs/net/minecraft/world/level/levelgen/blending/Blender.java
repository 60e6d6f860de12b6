// Stand-in for Minecraft: Blender, which blends new terrain into old; not needed in the stand-in.
package net.minecraft.world.level.levelgen.blending;

public final class Blender {
}
