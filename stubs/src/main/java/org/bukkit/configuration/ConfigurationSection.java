/*
 * Stand-in for the Bukkit API's ConfigurationSection: values under dotted paths, nested maps as
 * sections, lists as plain lists.
 */
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {

    private final Map<String, Object> values = new LinkedHashMap<>();

    /** The keys of this section; with deep, also the dotted paths below them. */
    public Set<String> getKeys(boolean deep) {
        Set<String> out = new LinkedHashSet<>();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            out.add(e.getKey());
            if (deep && e.getValue() instanceof ConfigurationSection sec) {
                for (String k : sec.getKeys(true)) out.add(e.getKey() + "." + k);
            }
        }
        return out;
    }

    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) return values.get(path);
        return values.get(path.substring(0, dot)) instanceof ConfigurationSection sec ? sec.get(path.substring(dot + 1)) : null;
    }

    /** Sets the value, making the sections on the way; null removes it. Maps become sections. */
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String head = path.substring(0, dot);
            if (!(values.get(head) instanceof ConfigurationSection)) {
                if (value == null) return;
                values.put(head, new ConfigurationSection());
            }
            ((ConfigurationSection) values.get(head)).set(path.substring(dot + 1), value);
        } else if (value == null) {
            values.remove(path);
        } else if (value instanceof Map<?, ?> map) {
            ConfigurationSection sec = new ConfigurationSection();
            map.forEach((k, v) -> sec.set(String.valueOf(k), v));
            values.put(path, sec);
        } else {
            values.put(path, value);
        }
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection sec ? sec : null;
    }

    public String getString(String path) { return getString(path, null); }

    public String getString(String path, String def) {
        Object v = get(path);
        return v == null || v instanceof ConfigurationSection ? def : v.toString();
    }

    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }

    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }

    public long getLong(String path, long def) { return get(path) instanceof Number n ? n.longValue() : def; }

    public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }

    /** The scalar entries of the list at path, as text; empty when there is no list. */
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object o : list) {
                if (o instanceof String || o instanceof Number || o instanceof Boolean) out.add(String.valueOf(o));
            }
        }
        return out;
    }

    /** The map entries of the list at path; empty when there is no list. */
    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> out = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object o : list) {
                if (o instanceof Map<?, ?> m) out.add(m);
            }
        }
        return out;
    }

    /** This section as nested plain maps, for writing. */
    protected Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        values.forEach((k, v) -> out.put(k, v instanceof ConfigurationSection sec ? sec.toMap() : v));
        return out;
    }
}
