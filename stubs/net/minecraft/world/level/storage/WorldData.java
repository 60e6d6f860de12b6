// Stand-in for Minecraft: WorldData, the saved world's own settings.
package net.minecraft.world.level.storage;

public interface WorldData {
    String getLevelName();
}
