// Stand-in for Minecraft: TeleportTransition, where an entity goes when it crosses a portal.
package net.minecraft.world.level.portal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public record TeleportTransition(ServerLevel newLevel, Vec3 position, Vec3 deltaMovement, float yRot, float xRot,
                                 PostTeleportTransition postTeleportTransition) {
    /**
     * A sound is sent by name here. The game sends a level event packet instead.
     */
    public static final PostTeleportTransition PLAY_PORTAL_SOUND = entity -> {
        if (entity instanceof ServerPlayer player) player.connection.sendSound("minecraft:block.portal.travel");
    };

    public interface PostTeleportTransition {
        void onTransition(Entity entity);
    }
}
