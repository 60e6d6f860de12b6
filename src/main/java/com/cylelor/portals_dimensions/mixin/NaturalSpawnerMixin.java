package com.cylelor.portals_dimensions.mixin;

import com.cylelor.portals_dimensions.dimension.DimensionConfig;
import com.cylelor.portals_dimensions.dimension.DimensionRules;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Disable natural creature and ambient spawning in dimensions where natural spawning is off.
 */
@Mixin(NaturalSpawner.class)
public class NaturalSpawnerMixin {

    /**
     * Inject at the top of spawnForChunk and drop the creature and ambient
     * categories if natural spawning is disabled for this dimension.
     */
    @Inject(method = "spawnForChunk", at = @At("HEAD"))
    private static void onSpawnForChunk(ServerLevel level, LevelChunk chunk, NaturalSpawner.SpawnState state, List<MobCategory> mobCategories, CallbackInfo ci) {
        DimensionConfig config = DimensionRules.getConfig(level.dimension());
        // Dimensions without a config keep vanilla spawning.
        if (config == null) return;

        if (!config.isNaturalSpawning()) {
            // Remove passive creature and ambient categories from this spawn pass
            mobCategories.removeIf(cat ->
                cat == MobCategory.CREATURE ||
                cat == MobCategory.AMBIENT
            );
        }
    }
}
