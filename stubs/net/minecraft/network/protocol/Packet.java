// Stand-in for Minecraft: Packet, a message for one side of the connection.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
