/* Stand-in for the ProgressionAPI's enchant API. */
package de.branotor.progressionapi.enchant;

import org.bukkit.inventory.ItemStack;

public interface ProgressionEnchantAPI {
    ItemStack createEnchantBook(EnchantType type, int level);
}
