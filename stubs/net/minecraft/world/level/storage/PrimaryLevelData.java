// Stand-in for Minecraft: PrimaryLevelData, the overworld's data, which is also the world's.
package net.minecraft.world.level.storage;

import net.minecraft.world.level.gamerules.GameRules;

public class PrimaryLevelData implements ServerLevelData, WorldData {
    private final String levelName;
    /**
     * Rules start at their defaults here. The game takes them from the world's creation settings.
     */
    private final GameRules gameRules = new GameRules();
    private RespawnData spawn = RespawnData.DEFAULT;
    private long gameTime;
    private long dayTime;

    public PrimaryLevelData(String levelName) {
        this.levelName = levelName;
    }

    public void setRespawnData(RespawnData spawn) {
        this.spawn = spawn;
    }

    @Override public String getLevelName() { return levelName; }
    @Override public long getGameTime() { return gameTime; }
    @Override public void setGameTime(long time) { this.gameTime = time; }
    @Override public long getDayTime() { return dayTime; }
    @Override public void setDayTime(long time) { this.dayTime = time; }
    @Override public GameRules getGameRules() { return gameRules; }
    @Override public RespawnData getRespawnData() { return spawn; }
}
