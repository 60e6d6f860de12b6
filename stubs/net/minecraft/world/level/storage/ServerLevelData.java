// Stand-in for Minecraft: ServerLevelData, a server level's times and rules.
package net.minecraft.world.level.storage;

import net.minecraft.world.level.gamerules.GameRules;

public interface ServerLevelData extends LevelData {
    void setGameTime(long time);

    void setDayTime(long time);

    GameRules getGameRules();
}
