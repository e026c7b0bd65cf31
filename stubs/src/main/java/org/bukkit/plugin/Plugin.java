/* Stand-in for the Bukkit API's Plugin. */
package org.bukkit.plugin;

import org.bukkit.configuration.file.YamlConfiguration;

public interface Plugin {
    String getName();
    YamlConfiguration getConfig();
    boolean isEnabled();
}
