/*
 * Applies dimension rules at the end of each server level tick. In order, it holds the time of day
 * fixed when the day/night cycle is off and forces a locked weather state. It also sends ambient
 * particles to each player in the level at an interval set by the particle intensity. Each rule
 * reruns every tick, so it overrides whatever vanilla changed during that tick.
 */
package com.cylelor.portals_dimensions.mixin;

import com.cylelor.portals_dimensions.dimension.DimensionConfig;
import com.cylelor.portals_dimensions.dimension.DimensionRules;

import java.util.function.BooleanSupplier;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.WeatherData;
import net.minecraft.world.level.storage.ServerLevelData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Enhance ServerLevel with weather lock, particles, and other dimension rules.
 */
@Mixin(ServerLevel.class)
public class ServerLevelMixin {

    /**
     * At RETURN the rules are applied after vanilla has already advanced time and weather for this
     * tick.
     */
    @Inject(method = "tick", at = @At("RETURN"))
    private void afterTick(BooleanSupplier hasTimeLeft, CallbackInfo ci) {
        ServerLevel self = (ServerLevel) (Object) this;
        DimensionConfig config = DimensionRules.getConfig(self.dimension());
        if (config == null) return;

        // ── Fixed time (day/night cycle off) ────────────────────
        if (!config.isDayNightCycle()) {
            // Force fixed time of day
            ((ServerLevelData) self.getLevelData())
                    .setDayTime(config.getFixedTime());
        }

        // ── Weather lock ────────────────────────────────────────
        String weather = config.getWeatherLock();
        // The rain and thunder timers are reset to 12000 every tick, so they never run out and
        // vanilla cannot flip the weather; unrecognised lock names fall to the empty default and
        // change nothing.
        if (!"NONE".equals(weather)) {
            WeatherData wd = self.getWeatherData();
            switch (weather) {
                case "CLEAR" -> { wd.setRaining(false); wd.setThundering(false);
                                    wd.setRainTime(12000); wd.setThunderTime(12000); }
                case "RAIN" -> { wd.setRaining(true); wd.setThundering(false);
                                    wd.setRainTime(12000); }
                case "THUNDER" -> { wd.setRaining(true); wd.setThundering(true);
                                    wd.setRainTime(12000); wd.setThunderTime(12000); }
                default -> { }
            }
        }

        // ── Particle ambient effects ────────────────────────────
        float intensity = config.getParticleIntensity();
        // Interval is max(1, (int)(20 - intensity * 18)) ticks: 0.5 gives 11, 1.0 gives 2, and
        // anything above about 1.06 gives every tick. Counted on the server's ticks, which run on
        // while the time of day is held fixed above.
        if (intensity > 0 && (self.getServer().getTickCount() % Math.max(1, (int)(20 - intensity * 18))) == 0) {
            // Resolved on every emission, so the registry lookup repeats each time particles are
            // sent.
            ParticleOptions particle = resolveParticle(config.getParticleType());
            for (ServerPlayer player : self.players()) {
                // Spawns within ±8 blocks horizontally and 0 to 8 blocks above the player's feet.
                double px = player.getX() + (player.getRandom().nextDouble() - 0.5) * 16;
                double py = player.getY() + player.getRandom().nextDouble() * 8;
                double pz = player.getZ() + (player.getRandom().nextDouble() - 0.5) * 16;
                // Sent to one player at a time with a count of 1 and zero spread and speed, so
                // each player gets a single particle at its own random spot.
                self.sendParticles(player, particle, true, true, px, py, pz,
                        1, 0, 0, 0, 0.0);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends ParticleOptions> T resolveParticle(String particleId) {
        // Identifier.parse throws on malformed ids; the catch turns that into the portal fallback.
        try {
            ParticleType<?> type = BuiltInRegistries.PARTICLE_TYPE
                    .getValue(Identifier.parse(particleId));
            if (type == null) {
                // Unknown particle id: use the default particle
                return (T) ParticleTypes.PORTAL;
            }
            // T erases to ParticleOptions, so a registered type that is not itself particle
            // options fails this cast, and the catch returns portal.
            return (T) (Object) type;
        } catch (Exception e) {
            return (T) ParticleTypes.PORTAL;
        }
    }
}
