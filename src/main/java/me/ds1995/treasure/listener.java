/*
 * Turns sponge blocks into treasures. Placing a sponge with treasure.create stores its x, y and z
 * under the next id in the locations table. Clicking a registered sponge with treasure.collect
 * deletes that row, hands out a random reward set from the config, broadcasts a message, adds one
 * to the player's count and removes the block. Each step opens its own connection into a static
 * field and closes it before the next step reopens it, so treasure must only run after the caller
 * has closed connectlocation. Locations are matched on coordinates alone, so the world is not part
 * of the key.
 */
package me.ds1995.treasure;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class listener implements Listener {
	/**
	 * Reassigned by each connectloc call and shared by both handlers and treasure, so only one use
	 * can be open at a time.
	 */
	public static Connection connectlocation;
	public static Connection connectplayer;

	public void connectloc() {
		try {
			connectlocation = DriverManager.getConnection("jdbc:sqlite:plugins/Treasure Block/Database/Locations.db");
		} catch (SQLException e) {
			System.out.println("Can't connect to locations database");
			e.printStackTrace();
		}
	}

	public void connectplay() {
		try {
			connectplayer = DriverManager.getConnection("jdbc:sqlite:plugins/Treasure Block/Database/Players.db");
		} catch (SQLException e) {
			System.out.println("Can't connect to player database");
			e.printStackTrace();
		}
	}

	@EventHandler
	public void onBlockPlace(BlockPlaceEvent e) {
		Block b = e.getBlock();
		if (b.getType() == Material.SPONGE) {
			Player p = e.getPlayer();
			if (!p.hasPermission("treasure.create")) {
				p.sendMessage("You can't create a treasure (place a sponge)");
				e.setCancelled(true);
			} else {
				try {
					connectloc();
					Statement s = connectlocation.createStatement();
					String count = "SELECT COUNT(*) AS numbers FROM locations";
					ResultSet rs = s.executeQuery(count);
					// The next id is one above the current highest, or 1 when the table is empty.
					// Example: ids 1, 2 and 5 give 6, so the ids of collected treasures are not
					// reused.
					int amount = rs.getInt("numbers");
					int id = 0;
					if (amount > 0) {
						String select = "SELECT MAX(id) AS high FROM locations";
						ResultSet rs2 = s.executeQuery(select);
						id = rs2.getInt("high");
					}
					id++;
					int x = b.getX();
					int y = b.getY();
					int z = b.getZ();
					// The values are ints taken from the block and joined straight into the SQL
					// text.
					String add = "INSERT INTO locations VALUES (" + id + ", "+ x + ", " + y + ", " + z + ")";
					rs.close();
					s.executeUpdate(add);
					s.close();
					connectlocation.close();
					p.sendMessage("Treasure created!");
				} catch (SQLException e1) {
					p.sendMessage("Something went wrong! Check your console!");
					e1.printStackTrace();
					try {
						connectlocation.close();
					} catch (SQLException e2) {
						e2.printStackTrace();
					}
					// Cancelling the event keeps an unregistered sponge out of the world when the
					// insert fails.
					e.setCancelled(true);
				}
			}
		}
	}

	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent e) {
		Block b = e.getClickedBlock();
		// getClickedBlock is null for clicks on air, hence the check before the type test.
		if (b != null && b.getType() == Material.SPONGE) {
			Player p = e.getPlayer();
			if (!p.hasPermission("treasure.collect")) {
				p.sendMessage("You don't have permissions to collect treasures!");
				e.setCancelled(true);
			} else {
				connectloc();
				int x = b.getX();
				int y = b.getY();
				int z = b.getZ();
				try {
					Statement s = connectlocation.createStatement();
					String count = "SELECT COUNT(*) AS count FROM locations WHERE x="+x+" AND y="+y+" AND z="+z;
					String select = "SELECT * FROM locations WHERE x="+x+" AND y="+y+" AND z="+z;
					ResultSet rs = s.executeQuery(count);
					// The count decides whether this spot holds a registered treasure. If several
					// rows share the coordinates, only the id read from the select's current row
					// is deleted.
					if (rs.getInt("count") > 0) {
						ResultSet rs2 = s.executeQuery(select);
						int id = rs2.getInt("id");
						String remove = "DELETE FROM locations WHERE id="+id;
						s.executeUpdate(remove);
						rs2.close();
						rs.close();
						s.close();
						// Closed before treasure runs, because treasure reopens connectlocation
						// for the {amount left} count.
						connectlocation.close();
						treasure(p);
						// The block is removed only after the reward and its broadcast.
						b.setType(Material.AIR);
					} else {
						p.sendMessage("This treasure is NOT registered");
						rs.close();
						s.close();
						connectlocation.close();
					}
				} catch (SQLException e1) {
					p.sendMessage("Something went wrong! Contact a moderator!");
					e1.printStackTrace();
					try {
						connectlocation.close();
					} catch (SQLException e2) {
						e2.printStackTrace();
					}
				}
			}
		}
	}

	private void treasure(Player p) {
		// Picks one section at random by its number. Example: three sections give nextInt(3) in 0
		// to 2, so section 1, 2 or 3, and a section not named by a number in that range yields an
		// empty item list.
		int count = Treasure.yaml.getConfigurationSection("Treasures").getKeys(false).size();
		Random random = new Random();
		int number = random.nextInt(count)+1;
		List<String> list = Treasure.yaml.getStringList("Treasures."+number+".items");
		PlayerInventory pi = p.getInventory();
		String received = "";
		// each entry is "itemId:amount"
		for (String item : list) {
			String[] parts = item.split(":");
			int id = Integer.valueOf(parts[0]);
			int amount = Integer.valueOf(parts[1]);
			pi.addItem(new ItemStack(id, amount));
			// Each entry adds " <amount>x <MATERIAL>" with a leading space, so a non-empty
			// received starts with a space.
			received = received+" "+amount+"x "+Material.getMaterial(id).name();
		}
		String message = Treasure.yaml.getString("Message");
		if (message.contains("{name}")) {
			message = message.replace("{name}", p.getName());
		}
		if (message.contains("{amount left}")) {
			connectloc();
			try {
				Statement s = connectlocation.createStatement();
				String countLeft = "SELECT COUNT(*) AS left FROM locations";
				ResultSet rs = s.executeQuery(countLeft);
				// The collected row is already deleted, so one is added back to count it. Example:
				// four rows left shows 5.
				int left = rs.getInt("left")+1;
				message = message.replace("{amount left}", Integer.toString(left));
				rs.close();
				s.close();
				connectlocation.close();
			} catch (SQLException e1) {
				e1.printStackTrace();
				try {
					connectlocation.close();
				} catch (SQLException e2) {
					e2.printStackTrace();
				}
			}
		}
		if (message.contains("{items}")) {
			message = message.replace("{items}", received);
		}
		Bukkit.getServer().broadcastMessage(message);
		connectplay();
		try {
			String playername = p.getName();
			String countPlayer = "SELECT COUNT(*) AS done FROM players WHERE player=?";
			String playerrow = "SELECT * FROM players WHERE player=?";
			PreparedStatement s = connectplayer.prepareStatement(countPlayer);
			s.setString(1, playername);
			ResultSet rs = s.executeQuery();
			// An existing player gets found raised by one for each matching row. A new player gets
			// one row starting at 1.
			if (rs.getInt("done") > 0) {
				PreparedStatement rowStatement = connectplayer.prepareStatement(playerrow);
				rowStatement.setString(1, playername);
				ResultSet rsr = rowStatement.executeQuery();
				int found = rsr.getInt("found");
				while (rsr.next()) {
					found = rsr.getInt("found");
					found++;
					String back = "UPDATE players SET found=? WHERE player=?";
					PreparedStatement update = connectplayer.prepareStatement(back);
					update.setInt(1, found);
					update.setString(2, playername);
					update.executeUpdate();
					update.close();
				}
				rsr.close();
				rowStatement.close();
			} else {
				String back = "INSERT INTO players VALUES (?, 1)";
				PreparedStatement insert = connectplayer.prepareStatement(back);
				insert.setString(1, playername);
				insert.executeUpdate();
				insert.close();
			}
			rs.close();
			s.close();
			connectplayer.close();
		} catch (SQLException e1) {
			p.sendMessage("Something went wrong! Contact a moderator!");
			e1.printStackTrace();
			try {
				connectplayer.close();
			} catch (SQLException e2) {
				e2.printStackTrace();
			}
		}
	}
}
