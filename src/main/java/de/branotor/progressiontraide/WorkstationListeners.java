/*
 * Connects Bukkit events to the WorkstationManager. Placing a tagged workstation item records a
 * workstation at that block, and breaking one swaps the vanilla drop for the workstation item and
 * removes the record a tick later. Right-clicks on the manager's workstation villagers are
 * cancelled and handed to handleTradeInteract on the next tick, and taking a result from such a
 * villager's merchant screen schedules lockTrades. Manager calls from interactions run through
 * runTask rather than inside the event.
 */
package de.branotor.progressiontraide;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantInventory;

public final class WorkstationListeners implements Listener {

    private final Main plugin;
    private final WorkstationManager manager;

    public WorkstationListeners(Main plugin, WorkstationManager manager) {
        this.plugin = plugin;
        this.manager = manager;
    }

    /**
     * HIGHEST with ignoreCancelled means only placements no other handler cancelled are recorded;
     * items with an unknown type id place as plain blocks.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent e) {
        ItemStack inHand = e.getItemInHand();
        String typeId = WorkstationItem.readTypeId(plugin, inHand);
        if (typeId == null) return;

        WorkstationType type = manager.getType(typeId);
        if (type == null) return;

        Location loc = e.getBlockPlaced().getLocation();
        manager.placeWorkstation(loc, type);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent e) {
        Location loc = e.getBlock().getLocation();
        String typeId = manager.getWorkstationTypeId(loc);
        if (typeId == null) return;

        WorkstationType type = manager.getType(typeId);
        if (type == null) return;

        // Only the vanilla drop is suppressed; the block still breaks, and non-creative players
        // get the tagged workstation item instead.
        e.setDropItems(false);
        Player p = e.getPlayer();
        if (p.getGameMode() != GameMode.CREATIVE) {
            loc.getWorld().dropItemNaturally(loc, WorkstationItem.create(plugin, type));
        }

        // Deferred to the next tick, after the break event has finished.
        Bukkit.getScheduler().runTask(plugin, () -> manager.breakWorkstation(loc));
    }

    /**
     * Not ignoreCancelled, so workstation villagers are taken over even if another handler
     * cancelled the click.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onVillagerInteract(PlayerInteractEntityEvent e) {
        if (!(e.getRightClicked() instanceof Villager v)) return;
        if (!manager.isCustomWorkstationVillager(v)) return;

        // Immer cancel, wenn es unser Workstation-Villager ist.
        e.setCancelled(true);
        // After the cancel the server fires the click again for the off hand; only the main hand trades.
        if (e.getHand() != EquipmentSlot.HAND) return;

        // Interaktion im nächsten Tick verarbeiten.
        Bukkit.getScheduler().runTask(plugin, () -> manager.handleTradeInteract(e.getPlayer(), v));
    }

    // Nach einem Handel mit einem Workstation-Villager die Trades im nächsten Tick sperren
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onMerchantTrade(InventoryClickEvent e) {
        if (e.getView() == null || e.getView().getTopInventory() == null) return;
        if (e.getView().getTopInventory().getType() != InventoryType.MERCHANT) return;

        if (e.getSlotType() != InventoryType.SlotType.RESULT) return;
        ItemStack result = e.getCurrentItem();
        if (result == null || result.getType().isAir()) return;

        if (!(e.getView().getTopInventory() instanceof MerchantInventory mi)) return;
        Merchant merch = mi.getMerchant();
        if (!(merch instanceof Villager v)) return;
        if (!manager.isCustomWorkstationVillager(v)) return;

        // The villager is captured now; lockTrades runs after the click has been processed.
        Bukkit.getScheduler().runTask(plugin, () -> manager.lockTrades(v));
    }
}
