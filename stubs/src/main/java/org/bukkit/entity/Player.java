/* Stand-in for the Bukkit API's Player: game mode and the open merchant window. */
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantInventory;

public class Player extends Entity {

    private GameMode gameMode = GameMode.SURVIVAL;
    private InventoryView openView;

    public Player(Location location) { super(location); }

    public GameMode getGameMode() { return gameMode; }

    public void setGameMode(GameMode gameMode) { this.gameMode = gameMode; }

    /** Opens the merchant's trade window; a villager then trades with this player. */
    public InventoryView openMerchant(Merchant merchant, boolean force) {
        if (merchant instanceof Villager v) {
            if (v.trader != null && v.trader != this && !force) return null;
            v.trader = this;
        }
        closeInventory();
        openView = new InventoryView(new MerchantInventory(merchant));
        return openView;
    }

    /** The open window, or null. */
    public InventoryView getOpenInventory() { return openView; }

    public void closeInventory() {
        if (openView != null && openView.getTopInventory() instanceof MerchantInventory mi
                && mi.getMerchant() instanceof Villager v && v.trader == this) {
            v.trader = null;
        }
        openView = null;
    }
}
