// Stand-in for the Bukkit API, written from the plugin's callers.
package org.bukkit.plugin.java;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;

/**
 * Unlike Bukkit's JavaPlugin, this is no CommandExecutor.
 */
public abstract class JavaPlugin {
	public void onEnable() {
	}

	public void onDisable() {
	}

	/**
	 * Returns the command of this plugin's plugin.yml, or null.
	 */
	public PluginCommand getCommand(String name) {
		PluginCommand command = Bukkit.getServer().getPluginCommand(name);
		return command != null && command.getPlugin() == this ? command : null;
	}
}
