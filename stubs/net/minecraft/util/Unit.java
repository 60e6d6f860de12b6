// Stand-in for Minecraft: Unit, the one-value type.
package net.minecraft.util;

public enum Unit {
    INSTANCE
}
