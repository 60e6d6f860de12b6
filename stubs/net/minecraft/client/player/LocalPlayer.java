// Stand-in for Minecraft: LocalPlayer, the player as the client keeps it.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, String name, UUID uuid) {
        super(level, name, uuid);
    }

    @Override
    public ClientLevel level() {
        return (ClientLevel) level;
    }

    public void setLevel(ClientLevel level) {
        this.level = level;
    }

    /** Shown in the chat at once. */
    @Override
    public void sendSystemMessage(Component message) {
        System.out.println("[chat] " + message.getString().replaceAll("§.", ""));
    }
}
