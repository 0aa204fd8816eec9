// Stand-in for the Bukkit API (no registry serves it): only what EvveRa calls.
package org.bukkit.plugin;

import java.lang.reflect.*;
import java.util.*;
import java.util.logging.Level;
import org.bukkit.event.*;

public class PluginManager {
    private record Handler(Class<?> type, Listener listener, Method method, Plugin plugin, EventHandler settings) {
    }

    private final List<Handler> handlers = new ArrayList<>();

    /** Each public @EventHandler method taking one Event gets the events of its type, by priority, then in registration order. */
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned; Bukkit also takes handlers that the listener's class
        // declares non-public.
        Method[] methods = listener.getClass().getMethods();
        Arrays.sort(methods, Comparator.comparing(Method::getName));
        for (Method method : methods) {
            Class<?>[] types = method.getParameterTypes();
            if (method.isAnnotationPresent(EventHandler.class) && types.length == 1 && Event.class.isAssignableFrom(types[0])) {
                method.setAccessible(true);
                handlers.add(new Handler(types[0], listener, method, plugin, method.getAnnotation(EventHandler.class)));
            }
        }
        handlers.sort(Comparator.comparing(handler -> handler.settings.priority()));
    }

    // called by the stand-in host
    public void callEvent(Event event) {
        // No plugin's enabled state is checked here, where Bukkit skips the handlers of disabled
        // plugins.
        for (Handler handler : new ArrayList<>(handlers)) {
            if (!handler.type.isInstance(event)
                    || handler.settings.ignoreCancelled() && event instanceof Cancellable cancellable && cancellable.isCancelled()) continue;
            try {
                handler.method.invoke(handler.listener, event);
            } catch (InvocationTargetException e) {
                handler.plugin.getLogger().log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName()
                        + " to " + handler.plugin.getDescription().getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
