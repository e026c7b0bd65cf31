/* Stand-in for the Bukkit API's YamlConfiguration: a root section read and written by SnakeYAML. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends ConfigurationSection {

    public YamlConfiguration() {}

    /** Empty when the file is missing, empty or not valid YAML; a bad file is reported. */
    public static YamlConfiguration loadConfiguration(File file) {
        if (!file.isFile()) return new YamlConfiguration();
        try (Reader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return loadConfiguration(r);
        } catch (Exception ex) {
            System.err.println("Cannot load " + file + ": " + ex.getMessage());
            return new YamlConfiguration();
        }
    }

    /**
     * Invalid YAML throws here, unlike Bukkit, whose Reader overload logs the error and returns an
     * empty configuration.
     */
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration cfg = new YamlConfiguration();
        if (new Yaml().load(reader) instanceof Map<?, ?> map) {
            map.forEach((k, v) -> cfg.set(String.valueOf(k), v));
        }
        return cfg;
    }

    public void save(File file) throws IOException {
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        DumperOptions opts = new DumperOptions();
        opts.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer w = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            new Yaml(opts).dump(toMap(), w);
        }
    }
}
