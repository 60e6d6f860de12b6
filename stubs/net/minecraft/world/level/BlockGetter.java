// Stand-in for Minecraft: BlockGetter, read access to blocks.
package net.minecraft.world.level;

public interface BlockGetter {
}
