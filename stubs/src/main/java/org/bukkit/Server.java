/* Stand-in for the Bukkit API's Server: the calls that Bukkit hands on to the host. */
package org.bukkit;

import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    PluginManager getPluginManager();
    ServicesManager getServicesManager();
    BukkitScheduler getScheduler();
    boolean addRecipe(Recipe recipe);
    boolean removeRecipe(NamespacedKey key);
    int getCurrentTick();
    World getWorld(String name);
}
