// Stand-in for Minecraft: PlayerList, the players on the server and their respawning.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelData;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public void add(ServerPlayer player) {
        players.add(player);
        player.level().players().add(player);
    }

    public void op(ServerPlayer player) {
        ops.add(player.getUUID());
    }

    public boolean isOp(ServerPlayer player) {
        return ops.contains(player.getUUID());
    }

    /** Back at the respawn point, or at the world spawn when there is none or it is the default. */
    public void respawn(ServerPlayer player) {
        // The same player object is moved without checking that a bed is still there, whereas the
        // game creates a new player entity on respawn.
        LevelData.RespawnData data = player.getRespawnConfig() == null ? LevelData.RespawnData.DEFAULT : player.getRespawnConfig().respawnData();
        ServerLevel level = server.getLevel(data.dimension());
        if (data.equals(LevelData.RespawnData.DEFAULT) || level == null) {
            data = server.overworld().getLevelData().getRespawnData();
            level = server.overworld();
        }
        player.teleportTo(level, data.pos().getX() + 0.5, data.pos().getY(), data.pos().getZ() + 0.5, Set.of(), 0, 0, true);
    }
}
