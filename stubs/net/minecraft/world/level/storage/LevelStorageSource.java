// Stand-in for Minecraft: LevelStorageSource, where worlds are saved.
package net.minecraft.world.level.storage;

public class LevelStorageSource {
    /** One world's folder; the stand-in keeps levels in memory and writes nothing there. */
    public static class LevelStorageAccess {
    }
}
