// Stand-in for Minecraft: Entity, something with a position in a level.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity {
    protected Level level;
    private final UUID uuid;
    private final Component name;
    private final RandomSource random;
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;

    public Entity(Level level, String name, UUID uuid) {
        this.level = level;
        this.name = Component.literal(name);
        this.uuid = uuid;
        // The generator is seeded from the UUID's low bits, so two entities with the same UUID
        // repeat the same sequence, whereas the game gives each entity an unseeded generator.
        this.random = RandomSource.create(uuid.getLeastSignificantBits());
    }

    /** The downward acceleration per tick. */
    public double getGravity() {
        return getDefaultGravity();
    }

    protected double getDefaultGravity() {
        return 0.0;
    }

    public Level level() { return level; }
    public Component getName() { return name; }
    public UUID getUUID() { return uuid; }
    public RandomSource getRandom() { return random; }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockZ() { return (int) Math.floor(z); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setRot(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }
}
