// Stand-in for Minecraft: FogRenderer, which works out the fog of each frame.
package net.minecraft.client.renderer.fog;

import org.joml.Vector4f;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;

public class FogRenderer {
    /** Skylit levels get the plains fog colour, others black; the fog closes at the render distance. */
    public FogData setupFog(Camera camera, int renderDistance, DeltaTracker tracker, float partialTick, ClientLevel level) {
        FogData data = new FogData();
        boolean sky = level.dimensionType().hasSkyLight();
        data.color = sky ? new Vector4f(0xC0 / 255f, 0xD8 / 255f, 1f, 1f) : new Vector4f(0f, 0f, 0f, 1f);
        data.renderDistanceEnd = renderDistance * 16f;
        data.renderDistanceStart = data.renderDistanceEnd - 16f;
        data.environmentalStart = 0f;
        data.environmentalEnd = data.renderDistanceEnd;
        return data;
    }
}
