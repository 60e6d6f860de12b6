// Stand-in for Minecraft: WeatherData, a level's rain and thunder with their timers.
package net.minecraft.world.level.saveddata;

import net.minecraft.util.RandomSource;

public class WeatherData {
    private boolean raining, thundering;
    /** A new world starts clear; the first spans are fixed. */
    private int rainTime = 12000, thunderTime = 24000;

    public void setRaining(boolean raining) { this.raining = raining; }
    public void setThundering(boolean thundering) { this.thundering = thundering; }
    public void setRainTime(int ticks) { this.rainTime = ticks; }
    public void setThunderTime(int ticks) { this.thunderTime = ticks; }
    public boolean isRaining() { return raining; }
    public boolean isThundering() { return thundering; }

    /** One tick: each timer counts down, and when it runs out its weather flips and a new span is drawn. */
    public void tick(RandomSource random) {
        if (--rainTime <= 0) {
            raining = !raining;
            rainTime = raining ? 12000 + random.nextInt(12000) : 12000 + random.nextInt(168000);
        }
        if (--thunderTime <= 0) {
            thundering = !thundering;
            thunderTime = thundering ? 3600 + random.nextInt(12000) : 12000 + random.nextInt(168000);
        }
    }
}
