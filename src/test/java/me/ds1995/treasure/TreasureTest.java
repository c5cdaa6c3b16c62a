/*
 * Each test starts with the plugin's data folder deleted and System.out captured, enables the
 * plugin in the shared Server, and sends it lines in that server's format. Results come back as
 * printed replies from run, as rows read straight from the SQLite files by query, and as YAML
 * files. Config edits made on disk are followed by a "treasure reload" line.
 */
package me.ds1995.treasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Comparator;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Starts the plugin as the stand-in server does, in target/server, and drives it with console lines.
 */
public class TreasureTest {
	/**
	 * Bukkit keeps one static Server, so its players, blocks and default permissions carry over
	 * between tests; only the plugin is new at each start.
	 */
	private final Server server = Bukkit.getServer();
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	@Before
	public void start() throws Exception {
		Path folder = Paths.get("plugins/Treasure Block");
		if (Files.exists(folder)) {
			// Reverse order puts children before their folder, e.g. Database/Players.db before
			// Database, since File.delete refuses a folder that is not empty.
			Files.walk(folder).sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
		}
		// A server's plugins/ folder holds the plugin's jar, so it is there before the plugin starts.
		Files.createDirectories(folder.getParent());
		// With autoflush on, every println of the server, a sender or a broadcast reaches out at
		// once.
		System.setOut(new PrintStream(out, true));
		// The test class loader supplies plugin.yml and the plugin's classes; with no folder left,
		// onEnable meets a first start.
		server.enable(getClass().getClassLoader());
		// An operator holds every permission; Bob is never made one.
		server.line("op Op");
	}

	@After
	public void stop() {
		// The old plugin's listeners stay registered, but callEvent skips them once it is
		// disabled.
		Bukkit.getPluginManager().disablePlugins();
	}

	private String run(String... lines) {
		// Drops earlier output, such as the enable line, so only these lines' replies are
		// returned.
		out.reset();
		for (String line : lines) {
			server.line(line);
		}
		return out.toString();
	}

	/**
	 * Joins the first column of every row with commas: rows "1 1 2 3" and "2 4 5 6" give "1 1 2
	 * 3,2 4 5 6", and no rows give an empty string.
	 */
	private String query(String database, String sql) throws Exception {
		try (Connection connection = DriverManager.getConnection("jdbc:sqlite:plugins/Treasure Block/Database/" + database);
				ResultSet rs = connection.createStatement().executeQuery(sql)) {
			String rows = "";
			while (rs.next()) {
				rows += (rows.isEmpty() ? "" : ",") + rs.getString(1);
			}
			return rows;
		}
	}

	private void config(String from, String to) throws Exception {
		Path config = Paths.get("plugins/Treasure Block/Config.yml");
		Files.write(config, new String(Files.readAllBytes(config), "UTF-8").replace(from, to).getBytes("UTF-8"));
	}

	/**
	 * Counts this process's descriptors open on Locations.db by resolving each /proc/self/fd link
	 * with getCanonicalFile.
	 */
	private int openLocations() throws Exception {
		int open = 0;
		for (File fd : new File("/proc/self/fd").listFiles()) {
			open += fd.getCanonicalFile().equals(new File("plugins/Treasure Block/Database/Locations.db").getCanonicalFile()) ? 1 : 0;
		}
		return open;
	}

	@Test
	public void firstStartWritesConfigAndTables() throws Exception {
		YamlConfiguration config = YamlConfiguration.loadConfiguration(new File("plugins/Treasure Block/Config.yml"));
		assertTrue(config.getBoolean("Enabled") && config.getBoolean("Log players"));
		assertTrue(config.getString("Message").startsWith("{name} has found"));
		assertEquals(Arrays.asList("22:1"), config.getStringList("Treasures.1.items"));
		assertEquals("0", query("Players.db", "SELECT COUNT(*) FROM players"));
		assertEquals("0", query("Locations.db", "SELECT COUNT(*) FROM locations"));
	}

	@Test
	public void disabledInConfigStopsSpongesAndCommand() throws Exception {
		config("Enabled: true", "Enabled: false");
		run("treasure reload");
		assertEquals("", run("Op place 1 2 3"));
		assertEquals("0", query("Locations.db", "SELECT COUNT(*) FROM locations"));
		// The command is still registered, so "Unknown command" shows that the reload left the
		// plugin disabled, which is also why the placement printed nothing.
		assertEquals("[CONSOLE] Unknown command: treasure\n", run("treasure"));
	}

	@Test
	public void placingSpongesRegistersThem() throws Exception {
		assertEquals("[Op] Treasure created!\n", run("Op place 1 2 3"));
		run("Op place 4 5 6");
		assertEquals("1 1 2 3,2 4 5 6", query("Locations.db", "SELECT id||' '||x||' '||y||' '||z FROM locations"));
	}

	@Test
	public void collectingGivesRewardAndCounts() throws Exception {
		run("Op place 1 2 3", "Op place 4 5 6");
		// Taken before the click, so collecting must leave no extra handle open on Locations.db.
		int open = openLocations();
		String collected = run("Bob click 1 2 3");
		assertTrue(collected.contains("[Bob] + 1x LAPIS_BLOCK"));
		assertTrue(collected.contains("[Broadcast] Bob has found one of the 2 treasures and has received  1x LAPIS_BLOCK"));
		// The collected sponge's row is gone; only id 2 remains.
		assertEquals("2", query("Locations.db", "SELECT id FROM locations"));
		assertEquals("1", query("Players.db", "SELECT found FROM players WHERE player='Bob'"));
		assertEquals(open, openLocations());
		run("Bob click 4 5 6");
		assertEquals("2", query("Players.db", "SELECT found FROM players WHERE player='Bob'"));
		assertEquals(Material.AIR, server.getBlockAt(1, 2, 3).getType());
	}

	@Test
	public void countTellsPlayersFinds() {
		run("Op place 1 2 3", "Bob click 1 2 3");
		assertEquals("[CONSOLE] Bob has found 1 treasures!\n", run("treasure count Bob"));
	}

	@Test
	public void printlistWritesEachPlayerOnce() {
		// Bob's find leaves 1 2 3 as air, so Op can place and find a new sponge there.
		run("Op place 1 2 3", "Bob click 1 2 3", "Op place 1 2 3", "Op click 1 2 3");
		assertEquals("[CONSOLE] Printlist created!\n", run("treasure printlist top"));
		YamlConfiguration list = YamlConfiguration.loadConfiguration(new File("plugins/Treasure Block/Printlists/top.yml"));
		assertEquals("1", list.getString("Bob"));
		assertEquals("1", list.getString("Op"));
	}

	@Test
	public void reloadReadsChangedMessage() throws Exception {
		config("has found", "dug up");
		run("treasure reload", "Op place 1 2 3");
		assertTrue(run("Bob click 1 2 3").contains("[Broadcast] Bob dug up one of the 1 treasures"));
	}

	@Test
	public void missingOrUnknownSubcommandPrintsUsage() {
		String usage = run("treasure");
		assertTrue(usage.contains("[CONSOLE] /treasure count <player>"));
		assertEquals(usage, run("treasure what"));
	}

	@Test
	public void playersWithoutPermissionAreRefused() {
		assertEquals("[Bob] You can't create a treasure (place a sponge)\n", run("Bob place 1 2 3"));
		// A cancelled place event puts the block's earlier type back.
		assertEquals(Material.AIR, server.getBlockAt(1, 2, 3).getType());
		for (String command : new String[] { "printlist top", "count Bob", "reload" }) {
			// The leading slash makes it Bob's command, not the console's.
			assertEquals("[Bob] You don't have a permission to use this command!\n", run("Bob /treasure " + command));
		}
		// Every non-op loses it; the next start's enable adds it back from plugin.yml.
		server.defaultPermissions.remove("treasure.collect");
		run("Op place 1 2 3");
		assertEquals("[Bob] You don't have permissions to collect treasures!\n", run("Bob click 1 2 3"));
	}

	@Test
	public void badArgumentsAndUnregisteredSpongesAreTold() {
		assertTrue(run("treasure printlist").startsWith("[CONSOLE] Please enter a filename."));
		assertTrue(run("treasure printlist ../x").startsWith("[CONSOLE] Invalid filename!"));
		assertFalse(new File("plugins/Treasure Block/x.yml").exists());
		assertTrue(run("treasure count").startsWith("[CONSOLE] Please enter a name."));
		// Set directly, this sponge skipped the place event, so the plugin never registered it.
		server.getBlockAt(7, 7, 7).setType(Material.SPONGE);
		assertEquals("[Bob] This treasure is NOT registered\n", run("Bob click 7 7 7"));
	}
}
