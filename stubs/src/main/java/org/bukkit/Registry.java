/* Stand-in for the Bukkit API's Registry: lookup by key; only the villager professions. */
package org.bukkit;

import org.bukkit.entity.Villager;

public interface Registry<T> {

    Registry<Villager.Profession> VILLAGER_PROFESSION = key -> {
        for (Villager.Profession p : Villager.Profession.values()) {
            if (p.getKey().equals(key)) return p;
        }
        return null;
    };

    T get(NamespacedKey key);
}
