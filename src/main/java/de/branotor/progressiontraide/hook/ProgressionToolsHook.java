/*
 * Tracks whether the plugin registered as "ProgressionTools" may be used. refresh() reads
 * integrations.progressiontools.enabled (default true) and looks the plugin up only when it is
 * enabled; isEnabled() then also needs that plugin to be running.
 */
package de.branotor.progressiontraide.hook;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public final class ProgressionToolsHook {

    private final Plugin owner;

    private boolean enabledCfg;
    private Plugin hooked;

    public ProgressionToolsHook(Plugin owner) {
        this.owner = owner;
    }

    /** Liest config.yml neu ein und versucht, ein bereits vorhandenes ProgressionTools-Plugin zu sehen. */
    public void refresh() {
        this.enabledCfg = owner.getConfig().getBoolean("integrations.progressiontools.enabled", true);

        if (!enabledCfg) {
            this.hooked = null;
            return;
        }

        this.hooked = Bukkit.getPluginManager().getPlugin("ProgressionTools");
    }

    public boolean isEnabled() {
        // The hooked plugin's state is read live, so a ProgressionTools plugin disabled after
        // refresh() counts as off until it is enabled again.
        return enabledCfg && hooked != null && hooked.isEnabled();
    }

    public Plugin hooked() {
        return hooked;
    }
}
