// Stand-in for Minecraft: LevelStorageSource, where worlds are saved.
package net.minecraft.world.level.storage;

import java.nio.file.Path;

public class LevelStorageSource {
    /** One world's folder; the stand-in keeps levels in memory and writes nothing there. */
    public static class LevelStorageAccess {
        private final Path levelDirectory;

        public LevelStorageAccess(Path levelDirectory) {
            this.levelDirectory = levelDirectory;
        }

        public Path getLevelDirectory() {
            return levelDirectory;
        }
    }
}
