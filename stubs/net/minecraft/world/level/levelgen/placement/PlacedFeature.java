// Stand-in for Minecraft: PlacedFeature; the stand-in registers none.
package net.minecraft.world.level.levelgen.placement;

public final class PlacedFeature {
}
