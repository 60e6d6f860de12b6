/*
 * Runs after vanilla fog setup and edits the returned FogData in place using the current
 * dimension's client-cached config. It always sets the fog colour from the config. When the
 * density is positive it can also pull both fog end distances closer.
 */
package com.cylelor.portals_dimensions.mixin;

import com.cylelor.portals_dimensions.client.ClientDimensionCache;
import com.cylelor.portals_dimensions.dimension.DimensionConfig;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.client.renderer.fog.FogRenderer;

import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Override fog rendering based on dimension client cache. */
@Mixin(FogRenderer.class)
public class FogRendererMixin {

    @Inject(method = "setupFog", at = @At("RETURN"))
    private void onSetupFog(Camera camera, int renderDistance,
                            DeltaTracker tracker, float partialTick,
                            ClientLevel level, CallbackInfoReturnable<FogData> cir) {
        if (level == null) return;
        DimensionConfig config = ClientDimensionCache.get(level.dimension());
        if (config == null) return;

        FogData data = cir.getReturnValue();

        // Set fog color from config
        int fc = config.getFogColor();
        // Unpacks 0xRRGGBB into 0–1 floats, so 0x336699 gives 0.2, 0.4, 0.6; bits above the low 24
        // are ignored, and alpha keeps vanilla's w.
        float fr = ((fc >> 16) & 0xFF) / 255f;
        float fg = ((fc >> 8) & 0xFF) / 255f;
        float fb = (fc & 0xFF) / 255f;
        data.color = new Vector4f(fr, fg, fb, data.color.w);

        // Scale fog distance by density
        float density = config.getFogDensity();
        if (density > 0) {
            // Density 1 gives 512 / 1.1 ≈ 465 and density 4 gives about 125; the +0.1 caps
            // visibility at 5120 for tiny densities.
            float visibility = 512f / (density + 0.1f);
            // Math.min only ever shortens the fog, so a low density can never push it past
            // vanilla's distance.
            data.environmentalEnd = Math.min(data.environmentalEnd, visibility);
            data.renderDistanceEnd = Math.min(data.renderDistanceEnd, visibility);
        }
    }
}
