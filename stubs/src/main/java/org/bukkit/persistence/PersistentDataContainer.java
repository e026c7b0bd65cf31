/* Stand-in for the Bukkit API's PersistentDataContainer: typed values under namespaced keys. */
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.Map;
import org.bukkit.NamespacedKey;

public final class PersistentDataContainer {

    private final Map<NamespacedKey, Object> values = new HashMap<>();

    public <Z> void set(NamespacedKey key, PersistentDataType<Z> type, Z value) { values.put(key, value); }

    public <Z> boolean has(NamespacedKey key, PersistentDataType<Z> type) {
        return type.type().isInstance(values.get(key));
    }

    /** The value, or null when there is none of that type. */
    public <Z> Z get(NamespacedKey key, PersistentDataType<Z> type) {
        Object v = values.get(key);
        return type.type().isInstance(v) ? type.type().cast(v) : null;
    }

    public void remove(NamespacedKey key) { values.remove(key); }

    public PersistentDataContainer copy() {
        PersistentDataContainer c = new PersistentDataContainer();
        c.values.putAll(values);
        return c;
    }
}
