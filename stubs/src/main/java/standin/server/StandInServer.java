/*
 * Stand-in for a Bukkit/Paper server: it loads a plugin jar through its plugin.yml, enables it,
 * ticks the scheduler, keeps recipes, services and one world named "world", fires the events of
 * what players do, and dispatches console commands. Started as a program it ticks 20 times a
 * second and reads commands from standard input until "stop" or the end of input.
 */
package standin.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantInventory;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public final class StandInServer implements Server {

    private final File root;
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<NamespacedKey, Recipe> recipes = new LinkedHashMap<>();
    private final World world = new World("world");
    private final List<JavaPlugin> plugins = new ArrayList<>();

    /** Plugins get their data folder plugins/&lt;name&gt;/ under root. */
    public StandInServer(File root) {
        this.root = root;
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("Usage: java -jar server-stubs.jar <plugin.jar>");
            System.exit(2);
        }
        StandInServer server = new StandInServer(new File("."));
        JavaPlugin plugin = server.loadPlugin(new File(args[0]));
        server.enablePlugin(plugin);

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (Exception ignored) {
                // end of input
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();

        CommandSender console = System.out::println;
        long next = System.nanoTime();
        while (true) {
            for (String line; (line = lines.poll()) != null; ) {
                if (line.trim().equals("stop")) {
                    server.disablePlugin(plugin);
                    System.out.println("Server stopped");
                    return;
                }
                if (!line.isBlank()) server.dispatchCommand(console, line);
            }
            server.tick(1);
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
        }
    }

    /** Loads a plugin jar (or classes folder) the way a server does: plugin.yml names main and name. */
    public JavaPlugin loadPlugin(File jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        URL yml = loader.findResource("plugin.yml");
        if (yml == null) throw new IllegalArgumentException(jar + " has no plugin.yml");
        YamlConfiguration description;
        try (Reader r = new InputStreamReader(yml.openStream(), StandardCharsets.UTF_8)) {
            description = YamlConfiguration.loadConfiguration(r);
        }
        Class<?> main = Class.forName(description.getString("main"), true, loader);
        JavaPlugin plugin = (JavaPlugin) main.getDeclaredConstructor().newInstance();
        plugin.init(description, new File(root, "plugins/" + description.getString("name")));
        pluginManager.addPlugin(plugin);
        plugins.add(plugin);
        return plugin;
    }

    /** Enables the plugin; one that throws while enabling is reported and disabled again. */
    public void enablePlugin(JavaPlugin plugin) {
        System.out.println("Enabling " + plugin.getName());
        try {
            plugin.setEnabled(true);
        } catch (Throwable ex) {
            System.err.println("Error occurred while enabling " + plugin.getName());
            ex.printStackTrace();
            disablePlugin(plugin);
        }
    }

    public void disablePlugin(JavaPlugin plugin) {
        System.out.println("Disabling " + plugin.getName());
        plugin.setEnabled(false);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) scheduler.tick();
    }

    /** Runs "&lt;command&gt; &lt;args&gt;"; a command that returns false answers with its usage. */
    public void dispatchCommand(CommandSender sender, String line) {
        String[] parts = line.trim().replaceFirst("^/", "").split("\\s+");
        String label = parts[0];
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        for (JavaPlugin p : plugins) {
            PluginCommand cmd = p.getCommand(label);
            if (cmd == null || !p.isEnabled()) continue;
            boolean ok = cmd.getExecutor() != null && cmd.getExecutor().onCommand(sender, cmd, label, args);
            if (!ok && cmd.getUsage() != null) sender.sendMessage(cmd.getUsage().replace("<command>", label));
            return;
        }
        sender.sendMessage("Unknown command: " + label);
    }

    public World getWorld() { return world; }

    public Recipe getRecipe(NamespacedKey key) { return recipes.get(key); }

    /** A player places the item in hand at loc; a cancelled placement is undone. Items in hand are not used up. */
    public boolean placeBlock(Player player, ItemStack inHand, Location loc) {
        Block block = loc.getBlock();
        Material before = block.getType();
        block.setType(inHand.getType(), true);
        BlockPlaceEvent event = new BlockPlaceEvent(block, inHand);
        pluginManager.callEvent(event);
        if (event.isCancelled()) block.setType(before, true);
        return !event.isCancelled();
    }

    /** A player breaks the block at loc; it drops itself unless a handler turned drops off. */
    public boolean breakBlock(Player player, Location loc) {
        Block block = loc.getBlock();
        Material type = block.getType();
        BlockBreakEvent event = new BlockBreakEvent(block, player);
        pluginManager.callEvent(event);
        if (event.isCancelled()) return false;
        block.setType(Material.AIR, true);
        if (event.isDropItems() && player.getGameMode() != GameMode.CREATIVE) {
            world.dropItemNaturally(loc, new ItemStack(type));
        }
        return true;
    }

    /** A player right-clicks an entity with the main hand; an uncancelled click on a villager with trades opens them. */
    public PlayerInteractEntityEvent rightClick(Player player, Entity target) {
        PlayerInteractEntityEvent event = new PlayerInteractEntityEvent(player, target, EquipmentSlot.HAND);
        pluginManager.callEvent(event);
        PlayerInteractEntityEvent last = event;
        if (event.isCancelled()) {
            // As on a server, a cancelled main-hand click is tried again with the off hand.
            last = new PlayerInteractEntityEvent(player, target, EquipmentSlot.OFF_HAND);
            pluginManager.callEvent(last);
        }
        if (!last.isCancelled() && target instanceof Villager v && !v.getRecipes().isEmpty()) {
            player.openMerchant(v, false);
        }
        return event;
    }

    /** A player takes the result of trade number index in the open merchant window: one use of it (no villager experience). */
    public boolean clickTradeResult(Player player, int index) {
        if (player.getOpenInventory() == null
                || !(player.getOpenInventory().getTopInventory() instanceof MerchantInventory mi)) return false;
        MerchantRecipe recipe = mi.getMerchant().getRecipes().get(index);
        if (recipe.getUses() >= recipe.getMaxUses()) return false;
        InventoryClickEvent event = new InventoryClickEvent(player.getOpenInventory(), InventoryType.SlotType.RESULT, recipe.getResult());
        pluginManager.callEvent(event);
        if (event.isCancelled()) return false;
        recipe.setUses(recipe.getUses() + 1);
        return true;
    }

    @Override
    public PluginManager getPluginManager() { return pluginManager; }

    @Override
    public ServicesManager getServicesManager() { return servicesManager; }

    @Override
    public BukkitScheduler getScheduler() { return scheduler; }

    @Override
    public boolean addRecipe(Recipe recipe) {
        if (!(recipe instanceof ShapedRecipe shaped) || recipes.containsKey(shaped.getKey())) return false;
        recipes.put(shaped.getKey(), recipe);
        return true;
    }

    @Override
    public boolean removeRecipe(NamespacedKey key) { return recipes.remove(key) != null; }

    @Override
    public int getCurrentTick() { return scheduler.getCurrentTick(); }

    @Override
    public World getWorld(String name) { return world.getName().equals(name) ? world : null; }
}
