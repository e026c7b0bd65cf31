/* Stand-in for the Bukkit API's Inventory: only its type. */
package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

public class Inventory {

    private final InventoryType type;

    public Inventory(InventoryType type) { this.type = type; }

    public InventoryType getType() { return type; }
}
