/* Stand-in for the Bukkit API's Entity: a position, an id and a persistent data container. */
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.persistence.PersistentDataContainer;

public abstract class Entity {

    private final Location location;
    private final UUID uuid = UUID.randomUUID();
    private final PersistentDataContainer pdc = new PersistentDataContainer();

    protected Entity(Location location) { this.location = location; }

    public Location getLocation() { return location; }

    public UUID getUniqueId() { return uuid; }

    public PersistentDataContainer getPersistentDataContainer() { return pdc; }
}
