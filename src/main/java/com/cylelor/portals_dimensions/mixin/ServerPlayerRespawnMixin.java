/*
 * At the start of a player's death handling, clears the stored respawn point when the death
 * dimension's config disallows respawning. It replaces that point with the default respawn data,
 * so a respawn point set earlier no longer applies when the player comes back.
 */
package com.cylelor.portals_dimensions.mixin;

import com.cylelor.portals_dimensions.dimension.DimensionConfig;
import com.cylelor.portals_dimensions.dimension.DimensionRules;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.storage.LevelData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Override player respawn based on dimension rules. */
@Mixin(ServerPlayer.class)
public class ServerPlayerRespawnMixin {

    @Inject(method = "die", at = @At("HEAD"))
    private void onDie(DamageSource source, CallbackInfo ci) {
        ServerPlayer self = (ServerPlayer) (Object) this;
        ServerLevel level = self.level();
        // The level is read before death processing changes anything, so the rule of the dimension
        // the player died in is used.
        DimensionConfig config = DimensionRules.getConfig(level.dimension());
        if (config == null) return;

        // When respawning is not allowed, reset the player's respawn point to the default
        if (!config.isRespawnAllowed()) {
            // Runs at HEAD so the reset is in place before vanilla's death and respawn handling
            // reads the respawn point.
            self.setRespawnPosition(
                    new ServerPlayer.RespawnConfig(
                            LevelData.RespawnData.DEFAULT, false), false);
            return;
        }
    }
}
