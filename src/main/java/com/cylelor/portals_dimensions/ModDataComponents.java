/*
 * Registers the lighter_settings data component on class load, which init() triggers, and saves
 * its value through LighterSettings.CODEC. Only a persistent codec is set, so STREAM_CODEC is not
 * attached here.
 */
package com.cylelor.portals_dimensions;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public class ModDataComponents {
	public static final DataComponentType<LighterSettings> LIGHTER_SETTINGS = Registry.register(
			BuiltInRegistries.DATA_COMPONENT_TYPE,
			Identifier.fromNamespaceAndPath("portals_dimensions", "lighter_settings"),
			DataComponentType.<LighterSettings>builder()
					.persistent(LighterSettings.CODEC)
					.build()
	);
	
	public static void init() {
		// Calling this loads the class, which runs the static registrations
	}
}
