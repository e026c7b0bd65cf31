/* Stand-in for the Bukkit API's PersistentDataType: the value types the plugin stores. */
package org.bukkit.persistence;

public final class PersistentDataType<Z> {

    public static final PersistentDataType<String> STRING = new PersistentDataType<>(String.class);
    public static final PersistentDataType<Byte> BYTE = new PersistentDataType<>(Byte.class);

    private final Class<Z> type;

    private PersistentDataType(Class<Z> type) { this.type = type; }

    Class<Z> type() { return type; }
}
