// Stand-in for Minecraft: Item, a kind of item and what using it does.
package net.minecraft.world.item;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class Item {
    private final ResourceKey<Item> id;

    public Item(Properties properties) {
        // Properties without setId are accepted here; Minecraft throws when the item id is not
        // set.
        this.id = properties.id;
    }

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay tooltipDisplay,
                                Consumer<Component> consumer, TooltipFlag flag) {
    }

    public Component getName(ItemStack stack) {
        // Always the item. key, even for block items, which Minecraft names with the block. key.
        return Component.translatable("item." + id.identifier().getNamespace() + "." + id.identifier().getPath());
    }

    public static class Properties {
        private ResourceKey<Item> id;

        public Properties setId(ResourceKey<Item> key) {
            this.id = key;
            return this;
        }

        /** Stack sizes are not modelled: every stack in the stand-in holds one item. */
        public Properties stacksTo(int maxStackSize) {
            return this;
        }
    }

    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() { };
    }
}
