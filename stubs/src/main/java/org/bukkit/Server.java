// Stand-in for a Bukkit server, written from the plugin's callers: no world, network or game.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Enables the plugins in plugins/, then takes console lines until "stop":
 * "op <player>", "<player> place|click <x> <y> <z>", "<player> /<command> <args>" and
 * "<command> <args>" for the console.
 */
public class Server {
	/**
	 * The permissions that a plugin.yml gives to every player.
	 */
	public final Set<String> defaultPermissions = new HashSet<>();
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, PluginCommand> commands = new HashMap<>();
	private final Map<String, Player> players = new HashMap<>();
	private final Map<String, Block> blocks = new HashMap<>();
	private final CommandSender console = new CommandSender("CONSOLE");

	public static void main(String[] args) throws Exception {
		Server server = Bukkit.getServer();
		File[] jars = new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			server.enable(new URLClassLoader(new URL[] { jar.toURI().toURL() }, Server.class.getClassLoader()));
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.equals("stop")) {
			server.line(line);
		}
		server.pluginManager.disablePlugins();
	}

	Server() {
		console.setOp(true);
	}

	/**
	 * Reads the plugin.yml that the loader holds, then creates and enables its main class.
	 */
	@SuppressWarnings("unchecked")
	public void enable(ClassLoader loader) throws Exception {
		Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).newInstance();
		// A plugin.yml without a commands or permissions section throws here; Bukkit treats both
		// as optional.
		for (String name : ((Map<String, Object>) description.get("commands")).keySet()) {
			commands.put(name, new PluginCommand(name, plugin));
		}
		for (Map.Entry<String, Map<String, Object>> permission : ((Map<String, Map<String, Object>>) description.get("permissions")).entrySet()) {
			// Only default: true is read; a "not op" default gives the permission to no one here,
			// where Bukkit gives it to every non-op.
			if (Boolean.TRUE.equals(permission.getValue().get("default"))) {
				defaultPermissions.add(permission.getKey());
			}
		}
		pluginManager.enablePlugin(plugin);
		System.out.println((pluginManager.isPluginEnabled(plugin) ? "Enabled " : "Disabled ") + description.get("name"));
	}

	public void line(String line) {
		String[] words = line.split(" ");
		try {
			if (words[0].equals("op")) {
				getOfflinePlayer(words[1]).setOp(true);
			} else if (words.length > 1 && words[1].startsWith("/")) {
				dispatchCommand(getOfflinePlayer(words[0]), line.substring(line.indexOf('/') + 1));
			} else if (words.length == 5 && words[1].equals("place")) {
				Block block = getBlockAt(Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]));
				Material before = block.getType();
				block.setType(Material.SPONGE);
				BlockPlaceEvent event = new BlockPlaceEvent(block, getOfflinePlayer(words[0]));
				pluginManager.callEvent(event);
				if (event.isCancelled()) {
					block.setType(before);
				}
			} else if (words.length == 5 && words[1].equals("click")) {
				Block block = getBlockAt(Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]));
				pluginManager.callEvent(new PlayerInteractEvent(getOfflinePlayer(words[0]), block));
			} else {
				dispatchCommand(console, line);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	public void dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.split(" ");
		PluginCommand command = commands.get(words[0]);
		if (command == null || !pluginManager.isPluginEnabled(command.getPlugin())) {
			sender.sendMessage("Unknown command: " + words[0]);
		} else {
			// The executor's result is dropped; Bukkit prints the command's usage message when it
			// is false.
			command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
		}
	}

	public PluginCommand getPluginCommand(String name) {
		return commands.get(name);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public Player getOfflinePlayer(String name) {
		return players.computeIfAbsent(name, Player::new);
	}

	public Block getBlockAt(int x, int y, int z) {
		return blocks.computeIfAbsent(x + " " + y + " " + z, key -> new Block(x, y, z));
	}

	public void broadcastMessage(String message) {
		System.out.println("[Broadcast] " + message);
	}
}
