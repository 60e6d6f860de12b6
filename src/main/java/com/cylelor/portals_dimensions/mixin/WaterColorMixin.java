/*
 * Replaces the water tint computed by BiomeColors with the water color from the cached config of
 * the dimension the client is in. The hook runs at RETURN, after the vanilla value exists; with no
 * client level or no cached config, that value passes through unchanged.
 */
package com.cylelor.portals_dimensions.mixin;

import com.cylelor.portals_dimensions.client.ClientDimensionCache;
import com.cylelor.portals_dimensions.dimension.DimensionConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BiomeColors.class)
public class WaterColorMixin {

    @Inject(method = "getAverageWaterColor", at = @At("RETURN"), cancellable = true)
    private static void onGetAverageWaterColor(BlockAndTintGetter tintGetter, BlockPos pos,
                                               CallbackInfoReturnable<Integer> cir) {
        // The client's current level is read instead of tintGetter, so the color follows the
        // dimension the player is in.
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;

        DimensionConfig config = ClientDimensionCache.get(level.dimension());
        if (config == null) return;

        // Siempre sobreescribir con el color de la dimensión,
        // sea cual sea el valor calculado originalmente
        cir.setReturnValue(config.getWaterColor());
    }
}
