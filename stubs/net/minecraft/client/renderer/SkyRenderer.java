// Stand-in for Minecraft: SkyRenderer, which extracts the sky of a frame.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.SkyRenderState;

public class SkyRenderer {
    private static final int PLAINS_SKY = 0x78A7FF;

    /** Skylit levels get the plains sky colour; a level without skylight has no sky. */
    public void extractRenderState(ClientLevel level, float partialTick, Camera camera, SkyRenderState state) {
        state.skyColor = level.dimensionType().hasSkyLight() ? PLAINS_SKY : 0;
    }
}
