// Stand-in for Minecraft: RandomState, the seeded noises of a generator; the stand-in's generators need none.
package net.minecraft.world.level.levelgen;

public final class RandomState {
}
