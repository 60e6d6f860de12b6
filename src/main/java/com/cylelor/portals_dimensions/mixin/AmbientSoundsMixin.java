/*
 * Cancels the client's biome ambient sound handler tick before it starts whenever the current
 * dimension's cached config turns ambient sounds off. With no level loaded, or no cached config
 * for the dimension, the vanilla tick runs unchanged.
 */
package com.cylelor.portals_dimensions.mixin;

import com.cylelor.portals_dimensions.client.ClientDimensionCache;
import com.cylelor.portals_dimensions.dimension.DimensionConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.BiomeAmbientSoundsHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BiomeAmbientSoundsHandler.class)
public class AmbientSoundsMixin {

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void onTick(CallbackInfo ci) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;

        // The client cache is keyed by the level's dimension key, so switching dimensions switches
        // the config on the next tick.
        DimensionConfig config = ClientDimensionCache.get(level.dimension());
        if (config != null && !config.isAmbientSounds()) {
            ci.cancel();
        }
    }
}
