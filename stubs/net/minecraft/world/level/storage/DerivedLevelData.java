// Stand-in for Minecraft: DerivedLevelData, the data of a further level, started from the world's.
package net.minecraft.world.level.storage;

import net.minecraft.world.level.gamerules.GameRules;

/** Keeps its own time and its own copy of the rules, so changes stay in this level. */
public class DerivedLevelData implements ServerLevelData {
    private final ServerLevelData wrapped;
    private final GameRules gameRules;
    private long gameTime;

    public DerivedLevelData(WorldData worldData, ServerLevelData wrapped) {
        this.wrapped = wrapped;
        this.gameRules = wrapped.getGameRules().copy();
        this.gameTime = wrapped.getGameTime();
    }

    @Override public long getGameTime() { return gameTime; }
    @Override public void setGameTime(long time) { this.gameTime = time; }
    @Override public GameRules getGameRules() { return gameRules; }
    @Override public RespawnData getRespawnData() { return wrapped.getRespawnData(); }
}
