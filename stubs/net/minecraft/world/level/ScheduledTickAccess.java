// Stand-in for Minecraft: ScheduledTickAccess, where block ticks are scheduled.
package net.minecraft.world.level;

public interface ScheduledTickAccess {
}
