/* Stand-in for the Bukkit API's InventoryClickEvent: a click on a slot of an open window. */
package org.bukkit.event.inventory;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Carries no clicker, slot number or click type, unlike Bukkit's event.
 */
public class InventoryClickEvent extends Event implements Cancellable {

    private final InventoryView view;
    private final InventoryType.SlotType slotType;
    private final ItemStack current;
    private boolean cancelled;

    public InventoryClickEvent(InventoryView view, InventoryType.SlotType slotType, ItemStack current) {
        this.view = view;
        this.slotType = slotType;
        this.current = current;
    }

    public InventoryView getView() { return view; }

    public InventoryType.SlotType getSlotType() { return slotType; }

    public ItemStack getCurrentItem() { return current; }

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
