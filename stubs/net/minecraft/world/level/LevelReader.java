// Stand-in for Minecraft: LevelReader, read access to a level.
package net.minecraft.world.level;

public interface LevelReader extends BlockGetter {
}
