// Stand-in for Minecraft: StructureTemplateManager; the stand-in has no structure templates.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public final class StructureTemplateManager {
}
