// Stand-in for Minecraft: BlockEntityType; block entities are made by their EntityBlock in the stand-in.
package net.minecraft.world.level.block.entity;

public final class BlockEntityType<T extends BlockEntity> {
}
