// Stand-in for Minecraft: LightmapRenderState, the lighting the frame uses.
package net.minecraft.client.renderer.state;

import org.joml.Vector3f;

public class LightmapRenderState {
    public Vector3f ambientColor;
}
