// Stand-in for the Bukkit API, written from the plugin's callers.
package org.bukkit.event;

import org.bukkit.entity.Player;

/**
 * An event of a player's that a listener may cancel.
 */
public abstract class Event {
	/**
	 * Bukkit's Event holds no player and no cancel flag.
	 */
	private final Player player;
	private boolean cancelled;

	protected Event(Player player) {
		this.player = player;
	}

	public Player getPlayer() {
		return player;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
