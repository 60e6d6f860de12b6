// Stand-in for Minecraft: ServerLevelData, a server level's time and rules.
package net.minecraft.world.level.storage;

import net.minecraft.world.level.gamerules.GameRules;

public interface ServerLevelData extends LevelData {
    void setGameTime(long time);

    GameRules getGameRules();
}
