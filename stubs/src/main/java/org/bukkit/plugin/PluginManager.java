// Stand-in for the Bukkit API, written from the plugin's callers.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Hands each event to the @EventHandler methods of the listeners of enabled plugins.
 */
public class PluginManager {
	private final Set<JavaPlugin> enabled = new HashSet<>();
	private final Map<Listener, JavaPlugin> listeners = new LinkedHashMap<>();

	/**
	 * Refuses a plugin that is not enabled, as a server does.
	 */
	public void registerEvents(Listener listener, JavaPlugin plugin) {
		if (!enabled.contains(plugin)) {
			throw new IllegalStateException("A disabled plugin cannot register " + listener);
		}
		listeners.put(listener, plugin);
	}

	/**
	 * Marks the plugin enabled before onEnable, so that a plugin that disables itself there stays
	 * disabled.
	 */
	public void enablePlugin(JavaPlugin plugin) {
		enabled.add(plugin);
		// Runs onEnable again for an enabled plugin; Bukkit skips one already enabled.
		plugin.onEnable();
	}

	public void disablePlugin(JavaPlugin plugin) {
		if (enabled.remove(plugin)) {
			plugin.onDisable();
		}
	}

	public void disablePlugins() {
		for (JavaPlugin plugin : new ArrayList<>(enabled)) {
			disablePlugin(plugin);
		}
	}

	public boolean isPluginEnabled(JavaPlugin plugin) {
		return enabled.contains(plugin);
	}

	public void callEvent(Event event) {
		for (Map.Entry<Listener, JavaPlugin> entry : listeners.entrySet()) {
			// Only public methods, in getMethods order; Bukkit also finds non-public handlers and
			// calls them by priority.
			for (Method method : entry.getKey().getClass().getMethods()) {
				if (enabled.contains(entry.getValue()) && method.isAnnotationPresent(EventHandler.class)
						&& method.getParameterTypes()[0].isInstance(event)) {
					try {
						method.invoke(entry.getKey(), event);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
