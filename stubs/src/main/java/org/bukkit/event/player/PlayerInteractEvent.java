// Stand-in for the Bukkit API, written from the plugin's callers.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerInteractEvent extends Event {
	/**
	 * Lacks the Action of Bukkit's event.
	 */
	private final Block clicked;

	public PlayerInteractEvent(Player player, Block clicked) {
		super(player);
		this.clicked = clicked;
	}

	public Block getClickedBlock() {
		return clicked;
	}
}
