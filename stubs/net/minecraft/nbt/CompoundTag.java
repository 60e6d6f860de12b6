// Stand-in for Minecraft: CompoundTag, named values that can be written, read and copied.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class CompoundTag implements ValueOutput, ValueInput {
    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override public void putString(String key, String value) { values.put(key, value); }
    @Override public void putInt(String key, int value) { values.put(key, value); }
    @Override public void putLong(String key, long value) { values.put(key, value); }
    @Override public void putBoolean(String key, boolean value) { values.put(key, value); }

    @Override public String getStringOr(String key, String fallback) { return values.get(key) instanceof String v ? v : fallback; }
    /**
     * This stub reads only a value that was put as an int, so a long or boolean under the key
     * gives the fallback; Minecraft converts any numeric tag.
     */
    @Override public int getIntOr(String key, int fallback) { return values.get(key) instanceof Integer v ? v : fallback; }
    @Override public long getLongOr(String key, long fallback) { return values.get(key) instanceof Long v ? v : fallback; }
    @Override public boolean getBooleanOr(String key, boolean fallback) { return values.get(key) instanceof Boolean v ? v : fallback; }

    /** Every value held is immutable, so copying the map copies the tag. */
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        copy.values.putAll(values);
        return copy;
    }

    @Override
    public String toString() {
        return values.entrySet().stream().map(e -> e.getKey() + ":" + switch (e.getValue()) {
            case String s -> "\"" + s + "\"";
            case Long l -> l + "L";
            case Boolean b -> b ? "1b" : "0b";
            default -> e.getValue().toString();
        }).collect(Collectors.joining(",", "{", "}"));
    }
}
