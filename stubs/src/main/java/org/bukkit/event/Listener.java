// Stand-in for the Bukkit API, written from the plugin's callers.
package org.bukkit.event;

public interface Listener {
}
