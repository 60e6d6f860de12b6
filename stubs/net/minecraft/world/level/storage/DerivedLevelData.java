// Stand-in for Minecraft: DerivedLevelData, the data of a further level, read through to the world's.
package net.minecraft.world.level.storage;

import net.minecraft.world.level.gamerules.GameRules;

/** Reads the time and the rules of the level it wraps and ignores the setters, as the game does: the wrapped level keeps them. */
public class DerivedLevelData implements ServerLevelData {
    private final ServerLevelData wrapped;

    public DerivedLevelData(WorldData worldData, ServerLevelData wrapped) {
        this.wrapped = wrapped;
    }

    @Override public long getGameTime() { return wrapped.getGameTime(); }
    @Override public void setGameTime(long time) { }
    @Override public long getDayTime() { return wrapped.getDayTime(); }
    @Override public void setDayTime(long time) { }
    @Override public GameRules getGameRules() { return wrapped.getGameRules(); }
    @Override public RespawnData getRespawnData() { return wrapped.getRespawnData(); }
}
