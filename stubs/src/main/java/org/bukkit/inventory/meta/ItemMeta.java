/* Stand-in for the Bukkit API's ItemMeta: name, model data, lore, flags and persistent data. */
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta implements Cloneable {

    private String displayName;
    private Integer customModelData;
    private List<String> lore;
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private PersistentDataContainer pdc = new PersistentDataContainer();

    public String getDisplayName() { return displayName; }

    public void setDisplayName(String name) { this.displayName = name; }

    /**
     * Bukkit's getCustomModelData and getLore have no counterpart here, so these values cannot be
     * read back.
     */
    public void setCustomModelData(Integer data) { this.customModelData = data; }

    public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }

    public void addItemFlags(ItemFlag... add) { flags.addAll(List.of(add)); }

    public PersistentDataContainer getPersistentDataContainer() { return pdc; }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.flags = EnumSet.copyOf(flags);
            copy.pdc = pdc.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
