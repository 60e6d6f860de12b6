// Stand-in for Minecraft: FlatLevelGeneratorSettings, a flat world's layers (bottom first) and biome.
package net.minecraft.world.level.levelgen.flat;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.StructureSet;

public class FlatLevelGeneratorSettings {
    private final List<FlatLayerInfo> layers;
    private final Holder<Biome> biome;

    private FlatLevelGeneratorSettings(List<FlatLayerInfo> layers, Holder<Biome> biome) {
        this.layers = List.copyOf(layers);
        this.biome = biome;
    }

    /** The default superflat: bedrock, two dirt and grass, over plains. */
    public static FlatLevelGeneratorSettings getDefault(HolderLookup.RegistryLookup<Biome> biomes,
            HolderLookup.RegistryLookup<StructureSet> structureSets, HolderLookup.RegistryLookup<PlacedFeature> placedFeatures) {
        // The structure-set and placed-feature lookups go unused. The game's default also brings
        // village structures and lakes.
        return new FlatLevelGeneratorSettings(List.of(
                new FlatLayerInfo(1, Blocks.BEDROCK),
                new FlatLayerInfo(2, BuiltInRegistries.BLOCK.getValue(Identifier.parse("dirt"))),
                new FlatLayerInfo(1, BuiltInRegistries.BLOCK.getValue(Identifier.parse("grass_block")))),
                biomes.getOrThrow(ResourceKey.create(Registries.BIOME, Identifier.parse("plains"))));
    }

    /**
     * The structure overrides are ignored here.
     */
    public FlatLevelGeneratorSettings withBiomeAndLayers(List<FlatLayerInfo> layers, Optional<?> structureOverrides, Holder<Biome> biome) {
        return new FlatLevelGeneratorSettings(layers, biome);
    }

    /**
     * These are the layer records. In the game getLayers lists one block state per y, and
     * getLayersInfo gives these records.
     */
    public List<FlatLayerInfo> getLayers() {
        return layers;
    }

    public Holder<Biome> getBiome() {
        return biome;
    }
}
