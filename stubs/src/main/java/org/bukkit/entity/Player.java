// Stand-in for the Bukkit API, written from the plugin's callers.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player extends CommandSender {
	private final PlayerInventory inventory = new PlayerInventory(this);

	public Player(String name) {
		super(name);
	}

	public PlayerInventory getInventory() {
		return inventory;
	}
}
