// Stand-in for the Bukkit API, written from the plugin's callers.
package org.bukkit;

public enum Material {
	/**
	 * Six materials only, far fewer than Bukkit's.
	 */
	AIR(0), SPONGE(19), LAPIS_BLOCK(22), DIAMOND(264), IRON_INGOT(265), GOLD_INGOT(266);

	private final int id;

	Material(int id) {
		this.id = id;
	}

	public static Material getMaterial(int id) {
		for (Material material : values()) {
			if (material.id == id) {
				return material;
			}
		}
		return null;
	}
}
