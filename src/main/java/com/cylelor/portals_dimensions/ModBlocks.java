/*
 * Registers the custom portal block and its block entity type, both under
 * portals_dimensions:custom_portal, when the class is first loaded, which init() forces. The
 * static fields run in text order, and that order is required: the block needs PORTAL_KEY, and the
 * block entity type needs the already registered CUSTOM_PORTAL.
 */
package com.cylelor.portals_dimensions;

import com.cylelor.portals_dimensions.block.CustomPortalBlock;
import com.cylelor.portals_dimensions.block.CustomPortalBlockEntity;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class ModBlocks {
	private static final ResourceKey<Block> PORTAL_KEY = ResourceKey.create(
	    Registries.BLOCK,
	    Identifier.fromNamespaceAndPath("portals_dimensions", "custom_portal")
	);

	public static final Block CUSTOM_PORTAL = Registry.register(
	    BuiltInRegistries.BLOCK,
	    PORTAL_KEY,
	    new CustomPortalBlock(PORTAL_KEY)
	);

	/**
	 * Reusing the block's id causes no clash, because blocks and block entity types live in
	 * separate registries.
	 */
	public static final BlockEntityType<CustomPortalBlockEntity> CUSTOM_PORTAL_ENTITY = Registry.register(
	    BuiltInRegistries.BLOCK_ENTITY_TYPE,
	    Identifier.fromNamespaceAndPath("portals_dimensions", "custom_portal"),
	    FabricBlockEntityTypeBuilder.create(CustomPortalBlockEntity::new, CUSTOM_PORTAL).build()
	);

	public static void init() {
		// Calling this loads the class, which runs the static registrations
	}
}
