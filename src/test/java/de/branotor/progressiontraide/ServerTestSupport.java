package de.branotor.progressiontraide;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantInventory;
import org.bukkit.inventory.MerchantRecipe;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandInServer;

/**
 * Loads the plugin into the server stand-in the way a server does (plugin.yml, onEnable), with a
 * fresh data folder per test, and acts as the host would.
 */
abstract class ServerTestSupport {

    @TempDir
    Path root;

    StandInServer server;
    Main plugin;
    World world;
    Player player;
    final List<String> warnings = new ArrayList<>();

    /** Writes a file into the plugin's data folder, e.g. before the first start. */
    void writeData(String name, String text) throws IOException {
        Path p = root.resolve("plugins/ProgressionTraide/" + name);
        Files.createDirectories(p.getParent());
        Files.writeString(p, text, StandardCharsets.UTF_8);
    }

    String readData(String name) throws IOException {
        return Files.readString(root.resolve("plugins/ProgressionTraide/" + name), StandardCharsets.UTF_8);
    }

    /** Edits a bundled profile after the first start: replaces text in the data folder's copy. */
    void editData(String name, String from, String to) throws IOException {
        writeData(name, readData(name).replace(from, to));
    }

    void start() throws Exception {
        server = new StandInServer(root.toFile());
        plugin = (Main) server.loadPlugin(new File("target/classes"));
        plugin.getLogger().addHandler(new Handler() {
            @Override public void publish(LogRecord r) { if (r.getLevel().intValue() >= Level.WARNING.intValue()) warnings.add(r.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        });
        server.enablePlugin(plugin);
        world = server.getWorld();
        player = world.spawn(loc(0, 64, -3), Player.class);
    }

    void stop() {
        server.disablePlugin(plugin);
    }

    Location loc(double x, double y, double z) {
        return new Location(world, x, y, z);
    }

    /** The workstation item, as its registered recipe makes it. */
    ItemStack stationItem(String typeId) {
        return server.getRecipe(new NamespacedKey(plugin, "craft_" + typeId)).getResult();
    }

    Location place(String typeId, int x, int z) {
        Location l = loc(x, 64, z);
        server.placeBlock(player, stationItem(typeId), l);
        return l;
    }

    /** A villager next to the block, tied to it by the assign timer's next run. */
    Villager assignedVillager(Location station) {
        Villager v = world.spawn(loc(station.getX() + 1.5, 64, station.getZ() + 0.5), Villager.class);
        server.tick(20);
        return v;
    }

    /** Right-clicks the villager and returns the trades of the window that opens a tick later. */
    List<MerchantRecipe> openTrades(Villager v) {
        player.closeInventory();
        server.rightClick(player, v);
        server.tick(1);
        if (player.getOpenInventory() == null) return null;
        MerchantInventory mi = (MerchantInventory) player.getOpenInventory().getTopInventory();
        return mi.getMerchant() == v ? v.getRecipes() : null;
    }

    /** "16 OAK_LOG" style text of an item, with its name when it has one. */
    static String text(ItemStack it) {
        String name = it.getItemMeta().getDisplayName();
        return it.getAmount() + " " + it.getType() + (name == null ? "" : " " + name);
    }

    /** "ingredients -> result" of a trade. */
    static String text(MerchantRecipe r) {
        List<String> in = new ArrayList<>();
        r.getIngredients().forEach(i -> in.add(text(i)));
        return String.join(" + ", in) + " -> " + text(r.getResult());
    }
}
