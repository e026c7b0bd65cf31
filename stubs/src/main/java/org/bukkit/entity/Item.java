/* Stand-in for the Bukkit API's Item entity: an item stack lying in the world. */
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class Item extends Entity {

    private ItemStack stack;

    public Item(Location location) { super(location); }

    public ItemStack getItemStack() { return stack; }

    public void setItemStack(ItemStack stack) { this.stack = stack; }
}
