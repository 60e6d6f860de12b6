// Stand-in for Minecraft: LightmapRenderStateExtractor, which works out the frame's lighting.
package net.minecraft.client.renderer;

import org.joml.Vector3f;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.LightmapRenderState;

public class LightmapRenderStateExtractor {
    /** Full white ambient light where there is skylight, a dim one where there is none. */
    public void extract(LightmapRenderState state, float partialTick) {
        float ambient = Minecraft.getInstance().level.dimensionType().hasSkyLight() ? 1f : 0.1f;
        state.ambientColor = new Vector3f(ambient, ambient, ambient);
    }
}
