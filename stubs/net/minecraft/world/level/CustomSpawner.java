// Stand-in for Minecraft: CustomSpawner, an extra spawner a level runs each tick.
package net.minecraft.world.level;

public interface CustomSpawner {
}
