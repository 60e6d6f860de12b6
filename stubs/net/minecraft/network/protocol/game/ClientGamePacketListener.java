// Stand-in for Minecraft: ClientGamePacketListener, the client end that game packets go to.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
