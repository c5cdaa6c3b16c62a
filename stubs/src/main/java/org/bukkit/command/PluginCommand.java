// Stand-in for the Bukkit API, written from the plugin's callers.
package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * A command of a plugin's plugin.yml, run by the executor that the plugin sets.
 */
public class PluginCommand extends Command {
	private final JavaPlugin plugin;
	private CommandExecutor executor;

	public PluginCommand(String name, JavaPlugin plugin) {
		super(name);
		this.plugin = plugin;
	}

	public JavaPlugin getPlugin() {
		return plugin;
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	public boolean execute(CommandSender sender, String label, String[] args) {
		// Lacks Bukkit's permission check and plugin-as-executor fallback.
		return executor.onCommand(sender, this, label, args);
	}
}
