// Stand-in for Minecraft: DamageSource, what hurt an entity.
package net.minecraft.world.damagesource;

public record DamageSource(String type) {
}
