// Stand-in for Minecraft: ParticleOptions, one particle to show.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
