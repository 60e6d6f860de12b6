/*
 * Stops players from sleeping in dimensions whose config says beds don't work. It sends the player
 * a chat message and returns a bed problem result before any vanilla sleep logic runs.
 */
package com.cylelor.portals_dimensions.mixin;

import com.cylelor.portals_dimensions.dimension.DimensionConfig;
import com.cylelor.portals_dimensions.dimension.DimensionRules;
import com.mojang.datafixers.util.Either;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Block sleeping in beds if beds don't work in the dimension config. */
@Mixin(ServerPlayer.class)
public class ServerPlayerBedMixin {

    /**
     * Setting a return value on a cancellable HEAD injection cancels the method, so the rest of
     * vanilla startSleepInBed is skipped.
     */
    @Inject(method = "startSleepInBed", at = @At("HEAD"), cancellable = true)
    private void onStartSleepInBed(BlockPos pos,
                                   CallbackInfoReturnable<Either<Player.BedSleepingProblem, Unit>> cir) {
        ServerPlayer self = (ServerPlayer) (Object) this;
        ServerLevel level = self.level();
        // Dimensions without a config fall through to normal vanilla sleeping.
        if (level == null) return;
        DimensionConfig config = DimensionRules.getConfig(level.dimension());
        if (config == null) return;

        if (!config.isBedWorks()) {
            self.sendSystemMessage(Component.literal("Beds don't work in this dimension."));
            // A left Either signals failure to the caller; OTHER_PROBLEM is used because none of
            // the specific vanilla reasons applies.
            cir.setReturnValue(Either.left(Player.BedSleepingProblem.OTHER_PROBLEM));
        }
    }
}
