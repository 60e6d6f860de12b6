/*
 * Sets every field of a portal block entity, saves it to a tag and loads that tag into a new
 * entity. It then compares the two through their getters.
 */
package com.cylelor.portals_dimensions.block;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cylelor.portals_dimensions.ModBlocks;
import java.util.UUID;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

/** A portal keeps its data over a save and reload (CustomPortalBlockEntity saveAdditional / loadAdditional). */
class CustomPortalBlockEntityTest {
    @Test
    void savedDataReadsBackWhole() {
        CustomPortalBlockEntity a = new CustomPortalBlockEntity(BlockPos.ZERO, ModBlocks.CUSTOM_PORTAL.defaultBlockState());
        a.setTargetDimension("portals_dimensions:moon");
        a.setReturnDimension("minecraft:the_nether");
        a.setPortalColor(0xFF00FF00);
        a.setFrameBlock("minecraft:gold_block");
        a.setPortalWidth(2);
        a.setPortalHeight(9);
        // The two UUID halves differ, so a swap of the Most and Least halves would show.
        a.setPortalId(new UUID(11, 12));
        a.setLighterUuid(new UUID(13, 14));
        // Setting a destination should also mark it present, which the comparison checks through
        // hasDestination.
        a.setDestination(-5, 70, 123);
        a.setHorizontal(true);
        a.setNormalAxis("X");
        a.setSpawnX(-7);
        a.setSpawnY(90);
        a.setSpawnZ(8);
        a.setUseCustomSpawn(true);
        CustomPortalBlockEntity b = new CustomPortalBlockEntity(BlockPos.ZERO, ModBlocks.CUSTOM_PORTAL.defaultBlockState());
        // The save passes null for registries. The load into b is the only route by which a's data
        // reaches it.
        b.loadWithComponents(a.saveWithoutMetadata(null));
        // The getters are joined into one string, so a failure shows every field of both entities
        // side by side.
        Function<CustomPortalBlockEntity, String> all = e -> e.getTargetDimension() + " " + e.getReturnDimension() + " " + e.getPortalColor() + " "
                + e.getFrameBlock() + " " + e.getPortalWidth() + "x" + e.getPortalHeight() + " " + e.getPortalId() + " " + e.getLighterUuid() + " "
                + e.hasDestination() + e.getDestX() + "," + e.getDestY() + "," + e.getDestZ() + " " + e.isHorizontal() + e.getNormalAxis() + " "
                + e.getSpawnX() + "," + e.getSpawnY() + "," + e.getSpawnZ() + e.isUseCustomSpawn();
        assertEquals(all.apply(a), all.apply(b));
    }
}
