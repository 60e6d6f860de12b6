// Stand-in for Minecraft: CreativeModeTab, a titled page of items in the creative inventory.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

public class CreativeModeTab {
    private final Component title;
    private final DisplayItemsGenerator generator;

    private CreativeModeTab(Builder builder) {
        this.title = builder.title;
        this.generator = builder.generator;
    }

    /**
     * Row and column are ignored here; in Minecraft they fix where the tab sits among the tabs.
     */
    public static Builder builder(Row row, int column) {
        return new Builder();
    }

    public Component getDisplayName() {
        return title;
    }

    /** The tab's items, built afresh as the creative screen does. */
    public List<ItemStack> getDisplayItems() {
        List<ItemStack> items = new ArrayList<>();
        // The parameters carry nothing here, while Minecraft passes the enabled features and
        // permissions.
        generator.accept(new ItemDisplayParameters(), item -> items.add(new ItemStack(item)));
        return items;
    }

    public enum Row {
        TOP, BOTTOM
    }

    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters params, Output output);
    }

    public interface Output {
        void accept(Item item);
    }

    public static class ItemDisplayParameters {
    }

    public static class Builder {
        private Component title;
        private DisplayItemsGenerator generator = (params, output) -> { };

        public Builder title(Component title) { this.title = title; return this; }
        /** Tab icons are not drawn in the stand-in. */
        public Builder icon(Supplier<ItemStack> icon) { return this; }
        public Builder displayItems(DisplayItemsGenerator generator) { this.generator = generator; return this; }

        public CreativeModeTab build() {
            return new CreativeModeTab(this);
        }
    }
}
