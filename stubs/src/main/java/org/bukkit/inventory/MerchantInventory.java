/* Stand-in for the Bukkit API's MerchantInventory: the trade window of one merchant. */
package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

public class MerchantInventory extends Inventory {

    private final Merchant merchant;

    public MerchantInventory(Merchant merchant) {
        super(InventoryType.MERCHANT);
        this.merchant = merchant;
    }

    public Merchant getMerchant() { return merchant; }
}
