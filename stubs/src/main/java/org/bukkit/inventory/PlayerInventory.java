// Stand-in for the Bukkit API, written from the plugin's callers.
package org.bukkit.inventory;

import org.bukkit.entity.Player;

/**
 * Holds nothing: every item added is printed for its player.
 */
public class PlayerInventory {
	private final Player owner;

	public PlayerInventory(Player owner) {
		this.owner = owner;
	}

	/**
	 * Returns nothing; Bukkit's addItem returns the leftovers.
	 */
	public void addItem(ItemStack item) {
		owner.sendMessage("+ " + item);
	}
}
