// Stand-in for Fabric Loader: Mixin's global property store, a plain map.
package standin.loader;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import org.spongepowered.asm.service.*;

/**
 * Keeps Mixin global properties in in-memory map keyed by name; setting null removes the entry.
 */
@SuppressWarnings("unchecked")
public final class StandinGlobalProperties implements IGlobalPropertyService {
    private record Key(String name) implements IPropertyKey {}

    private final Map<IPropertyKey, Object> map = new ConcurrentHashMap<>();

    @Override public IPropertyKey resolveKey(String name) { return new Key(name); }
    @Override public <T> T getProperty(IPropertyKey key) { return (T) map.get(key); }
    @Override public <T> T getProperty(IPropertyKey key, T dflt) { return (T) map.getOrDefault(key, dflt); }
    @Override public String getPropertyString(IPropertyKey key, String dflt) { return Objects.toString(map.get(key), dflt); }
    @Override public void setProperty(IPropertyKey key, Object value) {
        if (value == null) map.remove(key); else map.put(key, value);
    }
}
