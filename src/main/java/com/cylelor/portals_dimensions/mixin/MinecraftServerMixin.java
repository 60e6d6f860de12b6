/*
 * Mixin accessor interface exposing three private MinecraftServer fields; callers cast the server
 * instance to this interface to call the getters.
 */
package com.cylelor.portals_dimensions.mixin;

import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.WorldData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accessor mixin for the server's private levels map, storage source and world data.
 */
@Mixin(MinecraftServer.class)
public interface MinecraftServerMixin {
    /**
     * Keyed by dimension resource key, the same kind of key the dimension-config lookups use.
     */
    @Accessor("levels")
    Map<ResourceKey<Level>, ServerLevel> getLevelsMap();

    @Accessor("storageSource")
    LevelStorageSource.LevelStorageAccess getStorageSource();

    @Accessor("worldData")
    WorldData getWorldData();
}
