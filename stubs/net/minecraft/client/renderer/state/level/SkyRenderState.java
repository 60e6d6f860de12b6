// Stand-in for Minecraft: SkyRenderState, the sky the frame draws.
package net.minecraft.client.renderer.state.level;

public class SkyRenderState {
    public int skyColor;
}
