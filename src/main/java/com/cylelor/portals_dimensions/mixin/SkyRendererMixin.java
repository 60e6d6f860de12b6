/*
 * Overrides the sky colour after vanilla fills the sky render state, using the current dimension's
 * client-cached config. Dimensions without a cached config keep vanilla's colour.
 */
package com.cylelor.portals_dimensions.mixin;

import com.cylelor.portals_dimensions.client.ClientDimensionCache;
import com.cylelor.portals_dimensions.dimension.DimensionConfig;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SkyRenderer;
import net.minecraft.client.renderer.state.level.SkyRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Sky color override via the sky render state. */
@Mixin(SkyRenderer.class)
public class SkyRendererMixin {

    @Inject(method = "extractRenderState", at = @At("RETURN"))
    private void afterExtractRenderState(ClientLevel level, float partialTick,
                                         Camera camera, SkyRenderState state,
                                         CallbackInfo ci) {
        if (level == null) return;
        DimensionConfig config = ClientDimensionCache.get(level.dimension());
        if (config == null) return;

        // The mask keeps only the low 24 RGB bits, so a configured 0xFF87CEEB is stored as
        // 0x87CEEB.
        state.skyColor = config.getSkyColor() & 0xFFFFFF;
    }
}
