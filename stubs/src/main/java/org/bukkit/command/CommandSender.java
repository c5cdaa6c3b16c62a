// Stand-in for the Bukkit API, written from the plugin's callers.
package org.bukkit.command;

import org.bukkit.Bukkit;

/**
 * Prints what it receives with its name. An op holds every permission, anyone else only those
 * that a plugin.yml gives by default.
 */
public class CommandSender {
	private final String name;
	private boolean op;

	public CommandSender(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	/**
	 * Bukkit withholds from ops any permission whose default is false.
	 */
	public boolean hasPermission(String permission) {
		return op || Bukkit.getServer().defaultPermissions.contains(permission);
	}

	public void sendMessage(String message) {
		System.out.println("[" + name + "] " + message);
	}
}
