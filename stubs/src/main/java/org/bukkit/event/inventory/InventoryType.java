/* Stand-in for the Bukkit API's InventoryType and its SlotType. */
package org.bukkit.event.inventory;

public enum InventoryType {
    MERCHANT;

    public enum SlotType { RESULT }
}
