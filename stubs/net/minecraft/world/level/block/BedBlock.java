// Stand-in for Minecraft: BedBlock, the block a player can sleep in.
package net.minecraft.world.level.block;

public class BedBlock extends Block {
    public BedBlock(Properties properties) {
        super(properties);
    }
}
