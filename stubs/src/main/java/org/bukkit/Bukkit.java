/* Stand-in for the Bukkit API's static Bukkit facade: each call hands on to the running server. */
package org.bukkit;

import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

    private static Server server;

    private Bukkit() {}

    /** Set by the server stand-in when it starts. */
    public static void setServer(Server s) { server = s; }

    public static PluginManager getPluginManager() { return server.getPluginManager(); }

    public static ServicesManager getServicesManager() { return server.getServicesManager(); }

    public static BukkitScheduler getScheduler() { return server.getScheduler(); }

    public static boolean addRecipe(Recipe recipe) { return server.addRecipe(recipe); }

    public static boolean removeRecipe(NamespacedKey key) { return server.removeRecipe(key); }

    public static int getCurrentTick() { return server.getCurrentTick(); }

    public static World getWorld(String name) { return server.getWorld(name); }
}
