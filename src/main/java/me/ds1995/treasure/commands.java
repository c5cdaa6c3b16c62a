/*
 * Handles /treasure with three subcommands, each behind its own permission. printlist dumps every
 * players row into a YAML file under Printlists, count reports the stored total for one name, and
 * reload reruns the plugin's setup. Database access goes through the static connectplayer, which
 * connectplay opens at the start of a subcommand and which is closed at its end or in the catch.
 * Any other first argument, or none, prints the usage lines. onCommand returns true on every path,
 * so the server never shows its own usage text.
 */
package me.ds1995.treasure;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;

public class commands implements CommandExecutor {
	/**
	 * Opened again for each command and closed at its end.
	 */
	public static Connection connectplayer;

	/**
	 * On failure it only logs, which leaves connectplayer at its previous value, and that may be
	 * null or already closed.
	 */
	public void connectplay() {
		try {
			connectplayer = DriverManager.getConnection("jdbc:sqlite:plugins/Treasure Block/Database/Players.db");
		} catch (SQLException e) {
			System.out.println("Can't connect to player database");
			e.printStackTrace();
		}
	}

	/**
	 * Canonical paths resolve "..", and the trailing separator stops a sibling such as Printlists2
	 * from passing the prefix test. Example: the name "../Config" resolves to Treasure
	 * Block/Config.yml, which does not start with .../Printlists/ and is rejected.
	 */
	private static boolean isInFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	public boolean onCommand(final CommandSender sender, Command cmd,
			String label, String[] args) {
		if (cmd.getName().equalsIgnoreCase("treasure")) {
			if (args.length > 0) {
				if (args[0].equalsIgnoreCase("printlist")) {
					if (args.length > 1) {
						if (sender.hasPermission("treasure.players.printlist")) {
							File map = new File("plugins/Treasure Block/Printlists");
							if (!map.exists()) {
								map.mkdir();
							}
							// The sender's text becomes the file name with .yml added, so it is
							// checked against the folder before anything is created.
							File file = new File("plugins/Treasure Block/Printlists", args[1] + ".yml");
							if (!isInFolder(map, file)) {
								sender.sendMessage("Invalid filename! /treasure players printlist <filename>");
								return true;
							}
							try {
								// createNewFile does nothing when the file already exists, and
								// loading it afterwards keeps the keys already in it. Rows below
								// overwrite any key with the same player name.
								file.createNewFile();
							} catch (IOException e1) {
								sender.sendMessage("Can't create file! Report to the developer!");
								e1.printStackTrace();
							}
							YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
							try {
								connectplay();
								Statement s = connectplayer.createStatement();
								String select = "SELECT * FROM players ORDER BY player";
								ResultSet rs = s.executeQuery(select);
								while (rs.next()) {
									String player = rs.getString("player");
									int found = rs.getInt("found");
									// Each player name becomes a top-level key holding its found
									// count, written in name order.
									yaml.set(player, found);
								}
								try {
									yaml.save(file);
									sender.sendMessage("Printlist created!");
								} catch (IOException e) {
									e.printStackTrace();
								}
								rs.close();
								s.close();
								connectplayer.close();
								return true;
							} catch (SQLException e) {
								sender.sendMessage("Something went wrong! Check your console!");
								e.printStackTrace();
								try {
									connectplayer.close();
								} catch (SQLException e1) {
									e1.printStackTrace();
								}
							}
						} else {
							sender.sendMessage("You don't have a permission to use this command!");
						}
					} else {
						sender.sendMessage("Please enter a filename. /treasure players printlist <filename>");
					}
				} else if (args[0].equalsIgnoreCase("count")) {
					if (sender.hasPermission("treasure.players.count")) {
						if (args.length > 1) {
							if (Bukkit.getOfflinePlayer(args[1]) != null) {
								String player = args[1];
								connectplay();
								try {
									String count = "SELECT COUNT(*) as done FROM players WHERE player=?";
									String select = "SELECT * FROM players WHERE player=?";
									PreparedStatement s = connectplayer.prepareStatement(count);
									s.setString(1, player);
									ResultSet rs = s.executeQuery();
									// The count query decides whether the row query runs at all,
									// so a name with no rows sends nothing back to the sender.
									if (rs.getInt("done") > 0) {
										PreparedStatement s2 = connectplayer.prepareStatement(select);
										s2.setString(1, player);
										ResultSet rs2 = s2.executeQuery();
										// This sends one message per matching row, so a name
										// stored in several rows produces several lines.
										while (rs2.next()) {
											String name = rs2.getString("player");
											String found = rs2.getString("found");
											sender.sendMessage(name+" has found "+found+" treasures!");
										}
										rs2.close();
										s2.close();
									}
									rs.close();
									s.close();
									connectplayer.close();
								} catch (SQLException e) {
									sender.sendMessage("Something went wrong! Check your console!");
									e.printStackTrace();
									try {
										connectplayer.close();
									} catch (SQLException e1) {
										e1.printStackTrace();
									}
								}
							}
						} else {
							sender.sendMessage("Please enter a name. /treasure players found <name>");
						}
					} else {
						sender.sendMessage("You don't have a permission to use this command!");
					}
				} else if (args[0].equalsIgnoreCase("reload")) {
					if (sender.hasPermission("treasure.reload")) {
						// Rereads the config and replaces the main connections. A config with
						// Enabled false disables the plugin here as well.
						Treasure.database();
						sender.sendMessage("Treasure reloaded!");
					} else {
						sender.sendMessage("You don't have a permission to use this command!");
					}
				} else {
					sender.sendMessage("Treasure commands:");
					sender.sendMessage("/treasure printlist < file name>");
					sender.sendMessage("/treasure count <player>");
					sender.sendMessage("/treasure reload");
				}
			} else {
				sender.sendMessage("Treasure commands:");
				sender.sendMessage("/treasure printlist < file name>");
				sender.sendMessage("/treasure count <player>");
				sender.sendMessage("/treasure reload");
			}
		}
		return true;
	}
}
