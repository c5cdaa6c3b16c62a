// Stand-in for the Bukkit API, written from the plugin's callers.
package org.bukkit.block;

import org.bukkit.Material;

public class Block {
	private final int x, y, z;
	private Material type = Material.AIR;

	public Block(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Material getType() {
		return type;
	}

	public void setType(Material type) {
		this.type = type;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}
}
