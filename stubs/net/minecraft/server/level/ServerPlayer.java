// Stand-in for Minecraft: ServerPlayer, the player as the server keeps it.
package net.minecraft.server.level;

import com.mojang.datafixers.util.Either;

import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.util.Unit;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.NetherPortalBlock;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.LevelData;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;
    private final MinecraftServer server;
    private RespawnConfig respawnConfig;
    private BlockPos portalPos;
    private int portalTime;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, UUID uuid) {
        super(level, name, uuid);
        this.server = server;
    }

    /** An operator has the highest permission level, 4; any other player 0. */
    public boolean hasPermissions(int level) {
        // The game reads an operator's level from its ops entry, which can be 1 to 4; here every
        // operator counts as 4.
        return level <= (server.getPlayerList().isOp(this) ? 4 : 0);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public void sendSystemMessage(Component message) {
        connection.sendSystemMessage(message);
    }

    /** A bed there lets the player sleep, and sleeping sets the respawn point beside it. */
    public Either<BedSleepingProblem, Unit> startSleepInBed(BlockPos pos) {
        // Only the block type is checked, whereas the game also checks the time, distance and
        // nearby monsters; the player never actually sleeps here, and only the respawn point is
        // set.
        if (!(level().getBlockState(pos).getBlock() instanceof BedBlock)) return Either.left(BedSleepingProblem.NOT_POSSIBLE_HERE);
        setRespawnPosition(new RespawnConfig(new LevelData.RespawnData(level().dimension(), pos.offset(0, 1, 0)), false), true);
        return Either.right(Unit.INSTANCE);
    }

    public void die(DamageSource source) {
        // Only this player receives a message, whereas the game also drops items and broadcasts
        // the death message to all players.
        sendSystemMessage(Component.literal(getName().getString() + " died"));
    }

    public void setRespawnPosition(RespawnConfig config, boolean sendMessage) {
        this.respawnConfig = config;
        if (sendMessage && config != null) sendSystemMessage(Component.literal("Respawn point set"));
    }

    public RespawnConfig getRespawnConfig() {
        return respawnConfig;
    }

    public boolean teleportTo(ServerLevel newLevel, double x, double y, double z, Set<Relative> relatives, float yRot, float xRot, boolean setCamera) {
        ServerLevel old = level();
        setPos(x, y, z);
        setRot(yRot, xRot);
        if (old != newLevel) {
            old.players().remove(this);
            newLevel.players().add(this);
            level = newLevel;
            connection.sendLevel();
        } else {
            connection.sendPosition();
        }
        return true;
    }

    public void teleport(TeleportTransition transition) {
        teleportTo(transition.newLevel(), transition.position().x(), transition.position().y(), transition.position().z(),
                Set.of(), transition.yRot(), transition.xRot(), true);
        setDeltaMovement(transition.deltaMovement());
        transition.postTeleportTransition().onTransition(this);
    }

    /** A move that puts the feet in a portal block starts the portal transition there. */
    public void moveTo(double x, double y, double z) {
        teleportTo(level(), x, y, z, Set.of(), getYRot(), getXRot(), true);
        BlockPos feet = BlockPos.containing(x, y, z);
        portalPos = level().getBlockState(feet).getBlock() instanceof NetherPortalBlock ? feet : null;
        portalTime = 0;
    }

    public boolean isInsidePortal() {
        return portalPos != null;
    }

    /** Counts the ticks spent in the portal and, once the portal's transition time is reached, moves the player. */
    public void tickPortal() {
        if (portalPos == null) return;
        if (!(level().getBlockState(portalPos).getBlock() instanceof NetherPortalBlock portal)) {
            portalPos = null;
            return;
        }
        if (++portalTime < portal.getPortalTransitionTime(level(), this)) return;
        TeleportTransition transition = portal.getPortalDestination(level(), this, portalPos);
        portalPos = null;
        if (transition != null) teleport(transition);
    }

    public record RespawnConfig(LevelData.RespawnData respawnData, boolean forced) {
    }
}
