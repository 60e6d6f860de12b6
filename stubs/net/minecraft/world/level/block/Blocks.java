// Stand-in for Minecraft: Blocks, the vanilla blocks the mod and its lists name.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class Blocks {
    /**
     * Only one air here; Minecraft also has cave air and void air.
     */
    public static final Block AIR = register("air", BlockBehaviour.Properties.of().air(), false);
    public static final Block STONE = solid("stone");
    public static final Block BEDROCK = solid("bedrock");
    /**
     * Plain blocks here; in Minecraft water and lava are liquid blocks backed by fluids.
     */
    public static final Block WATER = register("water", BlockBehaviour.Properties.of().noCollision().replaceable(), false);
    public static final Block LAVA = register("lava", BlockBehaviour.Properties.of().noCollision().replaceable(), false);
    public static final Block OBSIDIAN = solid("obsidian");
    public static final Block COAL_ORE = solid("coal_ore");
    public static final Block IRON_ORE = solid("iron_ore");
    public static final Block COPPER_ORE = solid("copper_ore");
    public static final Block GOLD_ORE = solid("gold_ore");
    public static final Block REDSTONE_ORE = solid("redstone_ore");
    public static final Block DIAMOND_ORE = solid("diamond_ore");
    public static final Block LAPIS_ORE = solid("lapis_ore");

    static {
        register("short_grass", BlockBehaviour.Properties.of().noCollision().replaceable(), true);
        for (String id : new String[] {"grass_block", "dirt", "sand", "red_sand", "snow_block", "mycelium", "podzol",
                "netherrack", "end_stone", "soul_sand", "deepslate", "sandstone", "basalt", "blackstone", "calcite", "tuff",
                "crying_obsidian", "iron_block", "gold_block", "diamond_block", "netherite_block", "stone_bricks",
                "deepslate_bricks", "end_stone_bricks", "prismarine", "glass"}) {
            solid(id);
        }
        ResourceKey<Block> bed = key("red_bed");
        // In Minecraft the bed also carries a block entity, which this BedBlock does not, so
        // setBlock makes none for it.
        registerItem(Registry.register(BuiltInRegistries.BLOCK, bed, new BedBlock(BlockBehaviour.Properties.of().setId(bed))));
    }

    public static void bootstrap() {
        // Loading the class registers the blocks above.
    }

    private static Block solid(String id) {
        return register(id, BlockBehaviour.Properties.of(), true);
    }

    private static Block register(String id, BlockBehaviour.Properties properties, boolean hasItem) {
        ResourceKey<Block> key = key(id);
        Block block = Registry.register(BuiltInRegistries.BLOCK, key, new Block(properties.setId(key)));
        if (hasItem) registerItem(block);
        return block;
    }

    private static ResourceKey<Block> key(String id) {
        return ResourceKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("minecraft", id));
    }

    private static void registerItem(Block block) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        Registry.register(BuiltInRegistries.ITEM, id, new Item(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id))));
    }
}
