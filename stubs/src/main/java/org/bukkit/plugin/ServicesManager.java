/* Stand-in for the Bukkit API's ServicesManager: providers of a service type, by priority. */
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ServicesManager {

    private record Registration(Object provider, ServicePriority priority) {}

    private final Map<Class<?>, List<Registration>> services = new HashMap<>();

    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        services.computeIfAbsent(service, k -> new ArrayList<>()).add(new Registration(provider, priority));
    }

    public void unregister(Class<?> service, Object provider) {
        List<Registration> list = services.get(service);
        if (list != null) list.removeIf(r -> r.provider() == provider);
    }

    /** The provider of the highest priority, or null when there is none. */
    public <T> T load(Class<T> service) {
        Registration best = null;
        for (Registration r : services.getOrDefault(service, List.of())) {
            if (best == null || r.priority().compareTo(best.priority()) > 0) best = r;
        }
        return best == null ? null : service.cast(best.provider());
    }
}
