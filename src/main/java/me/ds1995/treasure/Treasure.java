/*
 * Sets up the plugin's on-disk state and the handles other classes share. On enable it stores the
 * instance, then database() builds the folders, the two SQLite databases and the YAML config, and
 * only after that are the event listener and the /treasure executor hooked up. The static fields
 * are read from other classes, so database() has to run before any handler reads yaml. The config
 * flag Enabled can switch the plugin off during setup, which is why onEnable checks the enabled
 * state before registering anything.
 */
package me.ds1995.treasure;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class Treasure extends JavaPlugin {
	/**
	 * Stays open from database() until onDisable or the next reload. The listener and command
	 * classes open separate connections to the same files.
	 */
	public static Connection playerdb;
	public static Connection locationdb;
	/**
	 * Loaded config, read by the listener for the reward sets and the broadcast message.
	 */
	public static YamlConfiguration yaml;
	public static Treasure plugin;

	public void onEnable() {
		// Must be assigned before database(), which passes it to disablePlugin when Enabled is
		// false.
		plugin = this;
		database();
		// database() may already have disabled the plugin from the config, and stopping here keeps
		// a disabled plugin from registering handlers.
		if (!Bukkit.getPluginManager().isPluginEnabled(this)) {
			return;
		}
		Bukkit.getPluginManager().registerEvents(new listener(), this);
		this.getCommand("treasure").setExecutor(new commands());
	}

	public void onDisable() {
		try {
			if (playerdb != null) {
				playerdb.close();
			}
			if (locationdb != null) {
				locationdb.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the folders, database files and config defaults that are missing, then opens both
	 * connections. Calling it again re-reads the config and closes and replaces both connections.
	 */
	static void database() {
		try {
			// On failure this only logs and carries on to the file setup.
			Class.forName("org.sqlite.JDBC");
		} catch (ClassNotFoundException e1) {
			Bukkit.getLogger().info("SQLite not loaded! Contact the developer!");
			e1.printStackTrace();
		}
		File map = new File("plugins/Treasure Block");
		File map2 = new File("plugins/Treasure Block/Database");
		File file = new File("plugins/Treasure Block/Database/Players.db");
		File file2 = new File("plugins/Treasure Block/Database/Locations.db");
		File config = new File("plugins/Treasure Block/Config.yml");
		if (!map.exists()) {
			map.mkdir();
			Bukkit.getLogger().info("Treasure folder created!");
		}
		if (!map2.exists()) {
			map2.mkdir();
			Bukkit.getLogger().info("Database folder created!");
		}
		// The table is created only when the file is new, through a throwaway connection that is
		// closed right away. An existing file is expected to already hold the players table.
		if (!file.exists()) {
			try {
				file.createNewFile();
				Bukkit.getLogger().info("Database 'players' created!");
				try {
					playerdb = DriverManager.getConnection("jdbc:sqlite:plugins/Treasure Block/Database/Players.db");
					Statement s = playerdb.createStatement();
					String create = "CREATE TABLE players (player text, found numeric)";
					s.executeUpdate(create);
					s.close();
					playerdb.close();
				} catch (SQLException e) {
					Bukkit.getLogger().info("Can not connect to the database 'players'");
					e.printStackTrace();
				}
			} catch (IOException e) {
				Bukkit.getLogger().info("Database 'players' not created! Contact the developer!");
				e.printStackTrace();
			}
		}
		if (!file2.exists()) {
			try {
				file2.createNewFile();
				Bukkit.getLogger().info("Database 'locations' created!");
				try {
					locationdb = DriverManager.getConnection("jdbc:sqlite:plugins/Treasure Block/Database/Locations.db");
					Statement s = locationdb.createStatement();
					String create = "CREATE TABLE locations (id numeric, x numeric, y numeric, z numeric)";
					s.executeUpdate(create);
					s.close();
					locationdb.close();
				} catch (SQLException e) {
					Bukkit.getLogger().info("Can not connect to the database 'locations'");
					e.printStackTrace();
				}
			} catch (IOException e) {
				Bukkit.getLogger().info("Database 'locations' not created! Contact the developer!");
				e.printStackTrace();
			}
		}
		if (!config.exists()) {
			try {
				config.createNewFile();
				Bukkit.getLogger().info("Config file created!");
			} catch (IOException e) {
				Bukkit.getLogger().info("Config file not created! Contact the developer!");
				e.printStackTrace();
			}
		}
		// A missing or empty file yields an empty configuration, so each default below is filled
		// in and then written back by save.
		yaml = YamlConfiguration.loadConfiguration(config);
		// Only an explicit false disables the plugin, and an absent key is set to true.
		if (yaml.contains("Enabled")) {
			if (!yaml.getBoolean("Enabled")) {
				Bukkit.getPluginManager().disablePlugin(plugin);
			}
		} else {
			yaml.set("Enabled", true);
		}
		if (!yaml.contains("Message")) {
			yaml.set("Message", "{name} has found one of the {amount left} treasures and has received {items}");
		}
		if (!yaml.contains("Log players")) {
			yaml.set("Log players", true);
		}
		if (!yaml.contains("Treasures")) {
			// Each item is written as "itemId:amount". The listener picks sections numbered 1 up
			// to the section count, so keys should stay consecutive from 1.
			yaml.set("Treasures.1.items", Arrays.asList("22:1"));
		}
		try {
			yaml.save(config);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			// Closing before reopening lets a reload replace the connections without leaving the
			// old ones open.
			if (playerdb != null) {
				playerdb.close();
			}
			playerdb = DriverManager.getConnection("jdbc:sqlite:plugins/Treasure Block/Database/Players.db");
		} catch (SQLException e) {
			Bukkit.getLogger().info("Can not connect to the database 'players'");
			e.printStackTrace();
		}
		try {
			if (locationdb != null) {
				locationdb.close();
			}
			locationdb = DriverManager.getConnection("jdbc:sqlite:plugins/Treasure Block/Database/Locations.db");
		} catch (SQLException e) {
			Bukkit.getLogger().info("Can not connect to the database 'locations'");
			e.printStackTrace();
		}
	}
}
