/* Stand-in for the Bukkit API's PluginManager: loaded plugins by name and their event handlers. */
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public final class PluginManager {

    private record Handler(Listener listener, Method method, EventHandler info, Plugin plugin) {}

    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    /** Called by the host when it has loaded a plugin. */
    public void addPlugin(Plugin plugin) { plugins.put(plugin.getName(), plugin); }

    public Plugin getPlugin(String name) { return plugins.get(name); }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method m : listener.getClass().getMethods()) {
            EventHandler info = m.getAnnotation(EventHandler.class);
            if (info == null || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
            handlers.add(new Handler(listener, m, info, plugin));
        }
        // Stable sort: same-priority handlers keep their registration order.
        handlers.sort(Comparator.comparing(h -> h.info().priority()));
    }

    /**
     * Runs the handlers for the event in priority order. An ignoreCancelled handler is skipped
     * once the event is cancelled; a handler that throws is logged and the rest still run.
     */
    public void callEvent(Event event) {
        for (Handler h : new ArrayList<>(handlers)) {
            if (!h.method().getParameterTypes()[0].isInstance(event)) continue;
            if (h.info().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException | IllegalAccessException ex) {
                System.err.println("Could not pass event " + event.getClass().getSimpleName() + " to " + h.plugin().getName());
                (ex instanceof InvocationTargetException ite ? ite.getCause() : ex).printStackTrace();
            }
        }
    }
}
