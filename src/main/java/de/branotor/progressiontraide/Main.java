/*
 * Boots the plugin: it loads the workstation store, builds the hooks and profiles, hands them all
 * to a WorkstationManager that registers recipes, then registers the listeners, the ptrade command
 * and a TutorialProvider service, and starts a repeating task that calls tickAssignVillagers. Four
 * YAML files besides config.yml are held in fields and read by resolvePlaceholders, which swaps
 * {source:path} tokens for values found by walking sections, maps and list indexes. reloadAll
 * repeats the config, profile, recipe and tutorial steps in the same order as onEnable. onDisable
 * unregisters the service and saves the store.
 */
package de.branotor.progressiontraide;

import de.branotor.progressionapi.tutorial.TutorialProvider;
import de.branotor.progressiontraide.command.PTradeCommand;
import de.branotor.progressiontraide.enchanter.EnchanterProfile;
import de.branotor.progressiontraide.hook.ProgressionEnchantHook;
import de.branotor.progressiontraide.hook.ProgressionHook;
import de.branotor.progressiontraide.hook.ProgressionToolsHook;
import de.branotor.progressiontraide.lumberjack.LumberjackProfile;
import de.branotor.progressiontraide.miner.MinerProfile;
import de.branotor.progressiontraide.tutorial.ProgressionTraideTutorialProviderApi;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public final class Main extends JavaPlugin {

    // Placeholder format:
    // {source:path.to.value}
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^:}]+):([^}]+)}");

    /**
     * Loaded first in onEnable and written back to workstations.yml only in onDisable.
     */
    private WorkstationDataStore store;

    private ProgressionHook progressionHook;
    private ProgressionToolsHook toolsHook;
    private ProgressionEnchantHook enchantHook;

    private LumberjackProfile lumberjack;
    private MinerProfile miner;
    private EnchanterProfile enchanter;

    private WorkstationManager manager;

    private TutorialProvider tutorialProvider;

    private YamlConfiguration tutorialCfg;
    private YamlConfiguration lumberjackCfg;
    private YamlConfiguration minerCfg;
    private YamlConfiguration enchanterCfg;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when none exists, so getConfig reads a real file when
        // tick-assign-interval is read later.
        saveDefaultConfig();

        this.store = new WorkstationDataStore(this);
        this.store.load();

        // Hooks
        this.progressionHook = new ProgressionHook(this);
        this.toolsHook = new ProgressionToolsHook(this);
        this.enchantHook = new ProgressionEnchantHook(this);

        // Profiles
        this.lumberjack = new LumberjackProfile(this);
        this.miner = new MinerProfile(this);
        this.enchanter = new EnchanterProfile(this);

        // The profiles load their settings before the manager that receives them runs
        // reloadAllAndRegisterRecipes; reloadAll keeps the same order.
        this.lumberjack.reload();
        this.miner.reload();
        this.enchanter.reload();

        // Manager
        this.manager = new WorkstationManager(
                this,
                store,
                progressionHook,
                toolsHook,
                enchantHook,
                lumberjack,
                miner,
                enchanter
        );

        manager.reloadAllAndRegisterRecipes();

        // Events
        Bukkit.getPluginManager().registerEvents(new WorkstationListeners(this, manager), this);

        // Tutorial config + translation service
        reloadTutorialFiles();
        // The tutorial files are read just before this, so tutorialCfg() is already set when the
        // provider is built and registered.
        this.tutorialProvider = new ProgressionTraideTutorialProviderApi(this);
        Bukkit.getServicesManager().register(
                TutorialProvider.class,
                tutorialProvider,
                this,
                ServicePriority.Normal
        );

        // Commands
        if (getCommand("ptrade") != null) {
            // getCommand returns null when ptrade is not declared for the plugin; the command is
            // then simply not wired.
            getCommand("ptrade").setExecutor(new PTradeCommand(this));
        }

        // Apply leveled trades on interval (ticks)
        int intervalTicks = getConfig().getInt("tick-assign-interval", 20);
        // Values below 1 fall back to 20. The number goes to runTaskTimer unchanged; the first run
        // is after 20 ticks.
        if (intervalTicks < 1) intervalTicks = 20;
        // Runs on the main server thread. Catching Throwable logs only the message and lets the
        // timer keep firing on the next interval.
        Bukkit.getScheduler().runTaskTimer(this, () -> {
            try {
                manager.tickAssignVillagers();
            } catch (Throwable t) {
                getLogger().warning("tickAssignVillagers Fehler: " + t.getMessage());
            }
        }, 20L, intervalTicks);

        getLogger().info("Enabled ProgressionTraide");
    }

    @Override
    public void onDisable() {
        // Removes the registration made in onEnable; the null check covers an enable that stopped
        // before registering.
        if (tutorialProvider != null) {
            Bukkit.getServicesManager().unregister(TutorialProvider.class, tutorialProvider);
            tutorialProvider = null;
        }
        // store stays null if onEnable failed before creating it.
        if (store != null) store.save();
    }

    /**
     * Neither the store nor the timer is touched here, so a changed tick-assign-interval takes
     * effect only on the next enable.
     */
    public void reloadAll() {
        reloadConfig();
        lumberjack.reload();
        miner.reload();
        enchanter.reload();
        manager.reloadAllAndRegisterRecipes();

        reloadTutorialFiles();
    }

    /**
     * Each reload replaces this object, so a reference kept by a caller still holds the old
     * contents after reloadAll.
     */
    public YamlConfiguration tutorialCfg() {
        return tutorialCfg;
    }

    /**
     * Resolved placeholders:
     * - {config:path.to.key}
     * - {tutorial:path.to.key}
     * - {lumberjack:...} / {miner:...} / {enchanter:...}
     *
     * If something can't be resolved, the original placeholder is kept.
     */
    public String resolvePlaceholders(String input) {
        // Null and empty input come back unchanged without running the matcher.
        if (input == null || input.isEmpty()) return input;

        Matcher m = PLACEHOLDER.matcher(input);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String source = m.group(1);
            String path = m.group(2);
            Object value = lookup(source, path);
            // Any non-null value is turned into text with String.valueOf, so a section or list is
            // inserted as its toString; "{foo:x}" with an unknown source stays as "{foo:x}".
            String rep = value == null ? m.group(0) : String.valueOf(value);
            // quoteReplacement keeps $ and backslashes in values literal instead of being read as
            // group references.
            m.appendReplacement(sb, Matcher.quoteReplacement(rep));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private Object lookup(String source, String path) {
        if (source == null || path == null) return null;
        // Only the source is trimmed and lowercased, so "{ Config :a}" matches config while the
        // path is used exactly as written.
        String s = source.trim().toLowerCase(Locale.ROOT);
        Object root = switch (s) {
            case "config" -> getConfig();
            case "tutorial" -> tutorialCfg;
            case "lumberjack" -> lumberjackCfg;
            case "miner" -> minerCfg;
            case "enchanter" -> enchanterCfg;
            default -> null;
        };
        if (root == null) return null;
        return getByPath(root, path);
    }

    /**
     * Walks the path one dot-separated part at a time: sections and maps are looked up by key,
     * lists by a numeric index, e.g. "steps.1.text" takes key steps, then element 1, then key
     * text. Any missing step returns null.
     */
    private static Object getByPath(Object root, String path) {
        Object cur = root;
        // split drops trailing empty parts, so "a.b." walks the same parts as "a.b".
        for (String part : path.split("\\.")) {
            if (cur == null) return null;

            if (cur instanceof YamlConfiguration y) {
                cur = y.get(part);
                continue;
            }
            if (cur instanceof ConfigurationSection sec) {
                cur = sec.get(part);
                continue;
            }
            if (cur instanceof List<?> list) {
                int idx;
                try { idx = Integer.parseInt(part); } catch (NumberFormatException ex) { return null; }
                // A negative or out-of-range index ends the walk with null instead of throwing.
                if (idx < 0 || idx >= list.size()) return null;
                cur = list.get(idx);
                continue;
            }
            if (cur instanceof Map<?, ?> map) {
                cur = map.get(part);
                continue;
            }
            // A scalar reached before the last part, e.g. "title.x" where title is a string,
            // cannot be walked into and yields null.
            return null;
        }
        return cur;
    }

    private void reloadTutorialFiles() {
        // Each call builds new configuration objects; the tutorial file sits in a config subfolder
        // of the data folder.
        this.tutorialCfg = loadOrCreate("config/tutorial.yml");

        // Profil-Tutorial-Dateien (im Datenordner)
        this.lumberjackCfg = loadOrCreate("lumberjack.yml");
        this.minerCfg = loadOrCreate("miner.yml");
        this.enchanterCfg = loadOrCreate("enchanter.yml");
    }

    /**
     * Copies the bundled resource of the same name only when the file does not exist yet, so
     * edited files are never overwritten. saveResource throws IllegalArgumentException when the
     * jar has no such resource, and an empty file is created instead.
     */
    private YamlConfiguration loadOrCreate(String fileName) {
        if (!getDataFolder().exists()) getDataFolder().mkdirs();
        File f = new File(getDataFolder(), fileName);
        File parent = f.getParentFile();
        // Needed for "config/tutorial.yml", whose subfolder may not exist yet.
        if (parent != null && !parent.exists()) parent.mkdirs();
        if (!f.exists()) {
            try {
                saveResource(fileName, false);
            } catch (IllegalArgumentException ignored) {
                // resource missing → create empty
                try { f.createNewFile(); } catch (IOException ex2) {
                    getLogger().severe("Konnte Datei nicht erstellen: " + f.getAbsolutePath());
                    ex2.printStackTrace();
                }
            }
        }
        // Also reached when the file could not be created; loadConfiguration still returns a
        // configuration object.
        return YamlConfiguration.loadConfiguration(f);
    }
}
