/*
 * Stand-in for the Bukkit API's JavaPlugin: the data folder, config.yml, bundled resources, the
 * logger and the commands of plugin.yml. The host sets it up through init.
 */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

    private String name;
    private File dataFolder;
    private Logger logger;
    private YamlConfiguration config;
    private boolean enabled;
    private final Map<String, PluginCommand> commands = new HashMap<>();

    /** Called by the host after loading: name and commands from plugin.yml, and the data folder. */
    public final void init(YamlConfiguration description, File dataFolder) {
        this.name = description.getString("name");
        this.dataFolder = dataFolder;
        ConfigurationSection cmds = description.getConfigurationSection("commands");
        if (cmds != null) {
            for (String c : cmds.getKeys(false)) commands.put(c, new PluginCommand(cmds.getString(c + ".usage")));
        }
        this.logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new StreamHandler(System.out, new Formatter() {
            @Override
            public String format(LogRecord r) {
                return "[" + r.getLevel() + "] [" + name + "] " + formatMessage(r) + System.lineSeparator();
            }
        }) {
            @Override
            public synchronized void publish(LogRecord r) {
                super.publish(r);
                flush();
            }
        });
    }

    public void onEnable() {}

    public void onDisable() {}

    /** Called by the host: runs onEnable or onDisable when the state changes. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable();
        else onDisable();
    }

    @Override
    public final boolean isEnabled() { return enabled; }

    @Override
    public final String getName() { return name; }

    public final File getDataFolder() { return dataFolder; }

    public final Logger getLogger() { return logger; }

    @Override
    public YamlConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() { config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml")); }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) saveResource("config.yml", false);
    }

    /** Copies a file bundled in the plugin's jar into the data folder. */
    public void saveResource(String path, boolean replace) {
        File out = new File(dataFolder, path);
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(path)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
            if (out.exists() && !replace) {
                logger.warning("Could not save " + out.getName() + " to " + out + " because it already exists.");
                return;
            }
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            logger.severe("Could not save " + out.getName() + " to " + out + ": " + ex.getMessage());
        }
    }

    /** Null when plugin.yml does not declare the command. */
    public PluginCommand getCommand(String name) { return commands.get(name); }
}
