/*
 * Stand-in for the ProgressionAPI's provider of the enchant API: its books are enchanted books
 * named after the enchant and its level.
 */
package de.branotor.progressionapi.enchant;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class ProgressionEnchantProvider {

    private static final ProgressionEnchantAPI API = (type, level) -> {
        ItemStack book = new ItemStack(Material.ENCHANTED_BOOK);
        ItemMeta meta = book.getItemMeta();
        meta.setDisplayName(type.name() + " " + level);
        book.setItemMeta(meta);
        return book;
    };

    private ProgressionEnchantProvider() {}

    public static ProgressionEnchantAPI get() { return API; }
}
