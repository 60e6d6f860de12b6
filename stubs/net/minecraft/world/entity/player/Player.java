// Stand-in for Minecraft: Player, on either side.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends Entity {
    private final Inventory inventory = new Inventory();

    protected Player(Level level, String name, UUID uuid) {
        super(level, name, uuid);
    }

    /** Players fall as living entities do. */
    @Override
    protected double getDefaultGravity() {
        return 0.08;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getMainHandItem() {
        return inventory.getItem(inventory.getSelectedSlot());
    }

    /** The off hand holds nothing in the stand-in. */
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : ItemStack.EMPTY;
    }

    public abstract void sendSystemMessage(Component message);

    public enum BedSleepingProblem {
        NOT_POSSIBLE_HERE, OTHER_PROBLEM
    }
}
