/* Stand-in for the Bukkit API's Merchant: its trades and who trades with it. */
package org.bukkit.inventory;

import java.util.List;
import org.bukkit.entity.Player;

public interface Merchant {
    List<MerchantRecipe> getRecipes();
    boolean isTrading();
    Player getTrader();
}
