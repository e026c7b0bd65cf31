package de.branotor.progressiontraide.hook;

import de.branotor.progressionapi.enchant.ProgressionEnchantAPI;
import de.branotor.progressionapi.enchant.ProgressionEnchantProvider;

import org.bukkit.plugin.Plugin;

/**
 * Hook für ProgressionEnchant.
 *
 * <p>Konfiguration:
 * <ul>
 *   <li>{@code integrations.progressionapi.enchant.enabled}</li>
 *   <li>{@code integrations.progressionenchant.enabled} (alias/backwards compat, dient als Standardwert)</li>
 * </ul>
 */
public final class ProgressionEnchantHook {

    private final Plugin owner;

    private boolean enabledCfg;

    private ProgressionEnchantAPI api;

    public ProgressionEnchantHook(Plugin owner) {
        this.owner = owner;
    }

    /** Liest config.yml neu ein und versucht, das API-Objekt zu holen. */
    public void refresh() {
        // The old key is read first and serves as the default for the new key, so the new key wins
        // whenever it is set. If both are missing, the integration is on.
        boolean oldKey = owner.getConfig().getBoolean("integrations.progressionenchant.enabled", true);
        this.enabledCfg = owner.getConfig().getBoolean("integrations.progressionapi.enchant.enabled", oldKey);

        // When disabled, the api is cleared so api() cannot hand out an object from an earlier
        // refresh.
        if (!enabledCfg) {
            this.api = null;
            return;
        }

        this.api = ProgressionEnchantProvider.get();
    }

    /**
     * True only if the flag is on and the lookup produced a non-null api.
     */
    public boolean isEnabled() {
        return enabledCfg && api != null;
    }

    public ProgressionEnchantAPI api() {
        return api;
    }
}
