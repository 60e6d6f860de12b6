// Stand-in for Minecraft: Camera, where the client renders from.
package net.minecraft.client;

public class Camera {
}
