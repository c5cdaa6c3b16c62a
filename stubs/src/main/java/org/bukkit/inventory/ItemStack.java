// Stand-in for the Bukkit API, written from the plugin's callers.
package org.bukkit.inventory;

import org.bukkit.Material;

public class ItemStack {
	private final Material type;
	private final int amount;

	public ItemStack(int id, int amount) {
		this.type = Material.getMaterial(id);
		this.amount = amount;
	}

	/**
	 * Bukkit prints ItemStack{TYPE x amount} instead.
	 */
	public String toString() {
		return amount + "x " + type;
	}
}
