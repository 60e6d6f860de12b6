// Stand-in for Minecraft: LevelHeightAccessor, the vertical extent of a level.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    int getMinY();

    int getHeight();
}
