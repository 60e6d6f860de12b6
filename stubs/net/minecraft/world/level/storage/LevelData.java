// Stand-in for Minecraft: LevelData, what a level reports of its time and spawn.
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public interface LevelData {
    long getGameTime();

    long getDayTime();

    RespawnData getRespawnData();

    /** A respawn point; DEFAULT stands for the world spawn. */
    record RespawnData(ResourceKey<Level> dimension, BlockPos pos) {
        public static final RespawnData DEFAULT = new RespawnData(Level.OVERWORLD, BlockPos.ZERO);
    }
}
