// Stand-in for the Bukkit API, written from the plugin's callers.
package org.bukkit;

import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {
	/**
	 * Built at class load; Bukkit's getServer gives null until setServer.
	 */
	private static final Server server = new Server();

	public static Server getServer() {
		return server;
	}

	public static PluginManager getPluginManager() {
		return server.getPluginManager();
	}

	public static Logger getLogger() {
		return Logger.getLogger("Server");
	}

	public static Player getOfflinePlayer(String name) {
		return server.getOfflinePlayer(name);
	}
}
