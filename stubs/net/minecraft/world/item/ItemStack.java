// Stand-in for Minecraft: ItemStack, a count of an item with its data components.
package net.minecraft.world.item;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    private final Item item;
    private final int count;
    private final Map<DataComponentType<?>, Object> components = new IdentityHashMap<>();

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() {
        return item == null || count <= 0 ? Items.AIR : item;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        // A type never set gives null here; Minecraft falls back to the item's default components.
        return (T) components.get(type);
    }

    public <T> void set(DataComponentType<T> type, T value) {
        if (value == null) components.remove(type);
        else components.put(type, value);
    }

    /**
     * Ignores any custom name; Minecraft shows the stack's custom name first when one is set.
     */
    public Component getHoverName() {
        return getItem().getName(this);
    }

    /** The stack as it is written to a save or a packet: item id, count and encoded components. */
    public String encode() {
        JsonObject json = new JsonObject();
        json.addProperty("id", BuiltInRegistries.ITEM.getKey(getItem()).toString());
        json.addProperty("count", count);
        JsonObject encoded = new JsonObject();
        components.forEach((type, value) -> encoded.add(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString(), encodeValue(type, value)));
        json.add("components", encoded);
        return json.toString();
    }

    @SuppressWarnings("unchecked")
    private static <T> JsonElement encodeValue(DataComponentType<T> type, Object value) {
        return type.codec().encode((T) value);
    }

    public static ItemStack decode(String text) {
        JsonObject json = JsonParser.parseString(text).getAsJsonObject();
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(json.get("id").getAsString())), json.get("count").getAsInt());
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("components").entrySet()) {
            DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(Identifier.parse(entry.getKey()));
            stack.components.put(type, type.codec().decode(entry.getValue()));
        }
        return stack;
    }
}
