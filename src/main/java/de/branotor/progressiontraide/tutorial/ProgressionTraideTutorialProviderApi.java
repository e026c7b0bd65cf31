package de.branotor.progressiontraide.tutorial;

import de.branotor.progressionapi.tutorial.TutorialProvider;
import de.branotor.progressiontraide.Main;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Serves the lines of config/tutorial.yml with placeholders resolved. The file is read through
 * Main at call time, so a reload is seen.
 */
public final class ProgressionTraideTutorialProviderApi implements TutorialProvider {

    private final Main plugin;

    public ProgressionTraideTutorialProviderApi(Main plugin) {
        this.plugin = plugin;
    }

    /**
     * A string gives one line, a list one line per entry; a missing key gives an empty list.
     */
    @Override
    public List<String> getLines(String key) {
        List<String> out = new ArrayList<>();
        YamlConfiguration cfg = plugin.tutorialCfg();
        Object value = (cfg == null || key == null) ? null : cfg.get(key);
        if (value instanceof List<?> list) {
            for (Object line : list) out.add(plugin.resolvePlaceholders(String.valueOf(line)));
        } else if (value instanceof String s) {
            out.add(plugin.resolvePlaceholders(s));
        }
        return out;
    }
}
