/* Stand-in for the Bukkit API's NamespacedKey: "namespace:key", lower case. */
package org.bukkit;

import java.util.Locale;
import java.util.Objects;
import org.bukkit.plugin.Plugin;

public final class NamespacedKey {

    private static final String NAMESPACE_CHARS = "[a-z0-9._-]+";
    private static final String KEY_CHARS = "[a-z0-9/._-]+";

    private final String namespace;
    private final String key;

    private NamespacedKey(String namespace, String key) {
        if (!namespace.matches(NAMESPACE_CHARS) || !key.matches(KEY_CHARS)) {
            throw new IllegalArgumentException("Invalid key: " + namespace + ":" + key);
        }
        this.namespace = namespace;
        this.key = key;
    }

    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key.toLowerCase(Locale.ROOT));
    }

    public static NamespacedKey minecraft(String key) { return new NamespacedKey("minecraft", key); }

    /** "ns:key" or a bare "key" in the minecraft namespace; null when malformed. */
    public static NamespacedKey fromString(String s) {
        // Null or empty input gives null here, while Bukkit's fromString throws
        // IllegalArgumentException for it.
        if (s == null || s.isEmpty()) return null;
        String[] parts = s.split(":", -1);
        if (parts.length > 2) return null;
        String ns = parts.length == 2 ? (parts[0].isEmpty() ? "minecraft" : parts[0]) : "minecraft";
        String k = parts[parts.length - 1];
        if (!ns.matches(NAMESPACE_CHARS) || !k.matches(KEY_CHARS)) return null;
        return new NamespacedKey(ns, k);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NamespacedKey other && namespace.equals(other.namespace) && key.equals(other.key);
    }

    @Override
    public int hashCode() { return Objects.hash(namespace, key); }

    @Override
    public String toString() { return namespace + ":" + key; }
}
