package com.cylelor.portals_dimensions.mixin;

import com.cylelor.portals_dimensions.client.ClientDimensionCache;
import com.cylelor.portals_dimensions.dimension.DimensionConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightmapRenderStateExtractor;
import net.minecraft.client.renderer.state.LightmapRenderState;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Control ambient light via dimension config.
 * Patches the lightmap extraction so a light level of 0 means no ambient light.
 */
@Mixin(LightmapRenderStateExtractor.class)
public class LightmapMixin {

    /** On return of extract: override ambientColor based on dimension config. */
    @Inject(method = "extract", at = @At("RETURN"))
    private void overrideAmbientLight(LightmapRenderState state, float partialTick, CallbackInfo ci) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        DimensionConfig config = ClientDimensionCache.get(level.dimension());
        if (config == null) return;

        int lightLevel = config.getLightLevel();
        // 15 or more leaves vanilla's ambient color untouched.
        if (lightLevel >= 15) return; // full light, don't override

        // Runs at RETURN so it replaces the extracted value; level 6 gives a 0.4 gray and 0 gives
        // black.
        float ambient = lightLevel / 15.0f;
        state.ambientColor = new Vector3f(ambient, ambient, ambient);
    }
}
