// Stand-in for Minecraft: CommandBuildContext, the registries commands are built against.
package net.minecraft.commands;

public interface CommandBuildContext {
}
