/*
 * Creates the placeable workstation item for a WorkstationType and reads the type id back from
 * such an item. The id is stored in the item's persistent data under a plugin-namespaced "ws_type"
 * key; the name and lore are only for display.
 */
package de.branotor.progressiontraide;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public final class WorkstationItem {

    private WorkstationItem() {}

    /**
     * Built per call; equal plugin and name give an equal key, so create and readTypeId match.
     */
    private static NamespacedKey keyType(Main plugin) {
        return new NamespacedKey(plugin, "ws_type");
    }

    public static ItemStack create(Main plugin, WorkstationType type) {
        // NOTE_BLOCK is used when the type sets no output material.
        Material out = type.outputMaterial() != null ? type.outputMaterial() : Material.NOTE_BLOCK;
        ItemStack it = new ItemStack(out);
        ItemMeta meta = it.getItemMeta();
        if (meta == null) return it;

        meta.setDisplayName(type.displayName());
        // Custom model data is set only for positive values.
        if (type.customModelData() > 0) {
            meta.setCustomModelData(type.customModelData());
        }

        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.DARK_GRAY + "Workstation: " + type.id());
        lore.add(ChatColor.GRAY + "Villager: " + ChatColor.RESET + type.villagerName());
        meta.setLore(lore);

        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);

        meta.getPersistentDataContainer().set(keyType(plugin), PersistentDataType.STRING, type.id());
        it.setItemMeta(meta);
        return it;
    }

    /**
     * Returns null for null stacks, items without meta and items lacking the tag, which is how
     * callers tell ordinary blocks apart.
     */
    public static String readTypeId(Main plugin, ItemStack stack) {
        if (stack == null) return null;
        ItemMeta meta = stack.getItemMeta();
        if (meta == null) return null;
        return meta.getPersistentDataContainer().get(keyType(plugin), PersistentDataType.STRING);
    }
}
