// Stand-in for Minecraft: DustParticleOptions, a coloured dust particle.
package net.minecraft.core.particles;

public record DustParticleOptions(int rgbColor, float scale) implements ParticleOptions {
    @Override
    public ParticleType<?> getType() {
        return ParticleTypes.DUST;
    }
}
