/*
 * Keeps an in-memory map from block-location keys to a workstation type id plus string metadata,
 * backed by workstations.yml in the plugin data folder. load replaces the map from the file and
 * accepts an older plain-string form as well as the section form; save rebuilds the whole file
 * from the map. All lookups turn a Location into the same "world:x,y,z" key, and all() turns keys
 * back into Locations, skipping those whose world is not loaded.
 */
package de.branotor.progressiontraide;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public final class WorkstationDataStore {

    private final Main plugin;
    private final File file;

    /**
     * Keys have the form built by key(); each maps to one Entry holding the type id and its
     * metadata.
     */
    private final Map<String, Entry> byKey = new HashMap<>();

    public WorkstationDataStore(Main plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "workstations.yml");
    }

    public void load() {
        // Cleared first, so a missing file or missing workstations section leaves the store empty.
        byKey.clear();
        if (!file.exists()) return;

        YamlConfiguration yml = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection root = yml.getConfigurationSection("workstations");
        if (root == null) return;

        for (String k : root.getKeys(false)) {
            // Two formats are read:
            // - workstations.<id> = "<typeId>"
            // - workstations.<id>.type = "<typeId>" and workstations.<id>.meta.<key>=<value>
            Object raw = root.get(k);
            // A plain string entry gets empty metadata; save always writes the section form, so
            // such entries are rewritten with a type key on the next save.
            if (raw instanceof String s) {
                Entry e = new Entry();
                e.typeId = s;
                e.meta = new HashMap<>();
                byKey.put(k, e);
                continue;
            }

            ConfigurationSection sec = root.getConfigurationSection(k);
            if (sec == null) continue;
            String type = sec.getString("type", null);
            // Entries without a type are not kept, and since save writes only the map, they vanish
            // from the file on the next save.
            if (type == null) continue;
            Entry e = new Entry();
            e.typeId = type;
            e.meta = new HashMap<>();
            ConfigurationSection metaSec = sec.getConfigurationSection("meta");
            if (metaSec != null) {
                for (String mk : metaSec.getKeys(false)) {
                    String mv = metaSec.getString(mk, null);
                    if (mv != null) e.meta.put(mk, mv);
                }
            }
            byKey.put(k, e);
        }
    }

    /**
     * Builds a fresh YamlConfiguration, so removed workstations disappear from the file and
     * nothing outside the map survives. A write failure is only logged and the map stays intact.
     */
    public void save() {
        YamlConfiguration yml = new YamlConfiguration();
        for (var e : byKey.entrySet()) {
            String path = "workstations." + e.getKey();
            Entry entry = e.getValue();
            yml.set(path + ".type", entry.typeId);
            // Empty metadata is left out of the file; load then creates an empty map again.
            if (entry.meta != null && !entry.meta.isEmpty()) {
                for (var me : entry.meta.entrySet()) {
                    yml.set(path + ".meta." + me.getKey(), me.getValue());
                }
            }
        }
        try {
            yml.save(file);
        } catch (IOException ex) {
            plugin.getLogger().warning("Konnte workstations.yml nicht speichern: " + ex.getMessage());
        }
    }

    /**
     * Reuses an existing entry at the same block, so changing the type keeps its metadata.
     */
    public void put(Location loc, String typeId) {
        if (loc == null || typeId == null) return;
        String k = key(loc);
        Entry e = byKey.get(k);
        if (e == null) {
            e = new Entry();
            e.meta = new HashMap<>();
            byKey.put(k, e);
        }
        e.typeId = typeId;
    }

    public String getTypeId(Location loc) {
        if (loc == null) return null;
        Entry e = byKey.get(key(loc));
        return e == null ? null : e.typeId;
    }

    public void remove(Location loc) {
        if (loc == null) return;
        byKey.remove(key(loc));
    }

    public String getMeta(Location loc, String key) {
        if (loc == null || key == null) return null;
        Entry e = byKey.get(key(loc));
        if (e == null || e.meta == null) return null;
        return e.meta.get(key);
    }

    /**
     * Does nothing for a location with no stored workstation; a null value removes the key.
     */
    public void setMeta(Location loc, String key, String value) {
        if (loc == null || key == null) return;
        Entry e = byKey.get(key(loc));
        if (e == null) return;
        if (e.meta == null) e.meta = new HashMap<>();
        if (value == null) e.meta.remove(key);
        else e.meta.put(key, value);
    }

    /**
     * Entries whose world is not loaded or whose key cannot be parsed are skipped here but stay in
     * the map and are still saved.
     */
    public List<StoredWorkstation> all() {
        List<StoredWorkstation> out = new ArrayList<>();
        for (var e : byKey.entrySet()) {
            Location loc = parseKey(e.getKey());
            if (loc == null) continue;
            out.add(new StoredWorkstation(loc, e.getValue().typeId));
        }
        return out;
    }

    public record StoredWorkstation(Location location, String typeId) {}

    /**
     * Uses block coordinates, so every point inside one block gives the same key: world "world" at
     * x 10.7, y 64, z -3.2 becomes "world:10,64,-4". The location must have a world.
     */
    private String key(Location loc) {
        return loc.getWorld().getName() + ":" + loc.getBlockX() + "," + loc.getBlockY() + "," + loc.getBlockZ();
    }

    private static final class Entry {
        String typeId;
        Map<String,String> meta;
    }

    /**
     * Expects exactly one colon and three comma-separated integers, so a world name containing a
     * colon yields null; any parse error also yields null.
     */
    private Location parseKey(String s) {
        try {
            String[] a = s.split(":");
            if (a.length != 2) return null;
            World w = Bukkit.getWorld(a[0]);
            if (w == null) return null;
            String[] xyz = a[1].split(",");
            if (xyz.length != 3) return null;
            int x = Integer.parseInt(xyz[0]);
            int y = Integer.parseInt(xyz[1]);
            int z = Integer.parseInt(xyz[2]);
            // The result sits at the block's corner with whole-number coordinates.
            return new Location(w, x, y, z);
        } catch (Exception ex) {
            return null;
        }
    }
}
