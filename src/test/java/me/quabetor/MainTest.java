package me.quabetor;

import static org.bukkit.Material.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {
	/**
	 * A fresh folder per test means each server starts with no config.yml, so no trade carries
	 * over from another test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	Server server;
	Player p;
	Inventory inv;

	/**
	 * Called again mid-test it builds a new server on the same folder, which reloads the saved
	 * trades, and points p and inv at the new player.
	 */
	@Before
	public void start() throws Exception {
		server = new Server(folder.getRoot(), getClass().getClassLoader());
		p = server.player;
		p.op = true;
		inv = p.getInventory();
	}

	void run(String... lines) throws Exception {
		for (String line : lines) server.console(line);
	}

	String last() {
		// Throws an index error if the player has been sent nothing yet.
		return p.messages.get(p.messages.size() - 1);
	}

	String config() throws Exception {
		return new String(Files.readAllBytes(new File(folder.getRoot(), "ItemExchange/config.yml").toPath()), "UTF-8");
	}

	int count(Material type) {
		int n = 0;
		for (ItemStack item : inv.getContents()) if (item != null && item.getType() == type) n += item.getAmount();
		return n;
	}

	static ItemStack item(Material type, int amount) {
		return new ItemStack(type, amount, (short) 0);
	}

	static ItemStack item(Material type, int data, String name, String... lore) {
		ItemStack item = new ItemStack(type, 1, (short) data);
		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName(name);
		if (lore.length > 0) meta.setLore(Arrays.asList(lore));
		item.setItemMeta(meta);
		return item;
	}

	// defines a trade through the add window and chat, as a player does
	void trade(ItemStack give, ItemStack get, String name) throws Exception {
		inv.setItem(34, give);
		inv.setItem(35, get);
		// The give stack lands in window slot 2 and the get stack in slot 6, top slot 4 confirms,
		// and the name arrives as a chat line.
		run("/exchange add", "click bottom 34", "click bottom 35", "click top 4", name);
		inv.setItem(34, null);
		inv.setItem(35, null);
	}

	@Test
	public void addNamesAndKeepsATrade() throws Exception {
		inv.setItem(34, item(DIRT, 10));
		inv.setItem(35, item(DIAMOND, 1));
		run("/exchange add", "click bottom 34");
		Inventory add = p.openInventory;
		assertEquals(item(DIRT, 10), add.getItem(2));
		assertEquals("§c§lRESET", add.getItem(8).getItemMeta().getDisplayName());
		run("click bottom 35");
		assertEquals(item(DIAMOND, 1), add.getItem(6));
		assertEquals("§a§lCONFIRM", add.getItem(4).getItemMeta().getDisplayName());
		run("click top 8");
		assertNull(add.getItem(2));
		assertNull(add.getItem(6));
		run("click bottom 34", "click bottom 35", "click top 4", "dirt to diamond");
		assertNull(p.openInventory);
		// The spaces in the typed name are stored as underscores.
		assertEquals("§7§lExchange §edirt_to_diamond §7§lwere added and is now §a§lactive§7§l.", last());
		assertTrue(config().contains("dirt_to_diamond"));
		start();
		run("/exchange list");
		assertEquals("§7All exchanges: §edirt_to_diamond", last());
		inv.setItem(0, item(DIRT, 10));
		run("/exchange hand");
		assertEquals(item(DIAMOND, 1), inv.getItem(0));
	}

	@Test
	public void namingRefusedEndsIt() throws Exception {
		trade(item(DIRT, 10), item(DIAMOND, 1), "taken");
		// Each pair is a typed name and the reason expected in the cancel notice: CANCEL gives
		// none, 17 characters pass the 16 limit, and "taken" repeats the first trade.
		String[][] names = { { "CANCEL", "" }, { "seventeen_chars_x", ": §cMax. 16 chars allowed." }, { "taken", ": §cName is already taken." } };
		for (String[] name : names) {
			trade(item(WOOL, 1), item(DIAMOND, 1), name[0]);
			// A further chat line sends nothing, so the cancel notice stays last: naming has
			// ended.
			run("later");
			assertEquals("§7§lExchange were §nnot§r §7§ladded, process cancelled" + (name[1].isEmpty() ? "." : name[1]), last());
		}
		run("/exchange list");
		assertEquals("§7All exchanges: §etaken", last());
		assertFalse(config().contains("WOOL"));
	}

	@Test
	public void hand() throws Exception {
		trade(item(DIRT, 10), item(DIAMOND, 1), "dirt");
		inv.setItem(0, item(DIRT, 25));
		run("/exchange hand");
		// 25 dirt at 10 per trade make two trades: 20 are taken, 5 stay in hand, and 2 diamonds go
		// to slot 1, the first empty one.
		assertEquals(item(DIRT, 5), inv.getItem(0));
		assertEquals(item(DIAMOND, 2), inv.getItem(1));
		inv.setItem(0, item(DIRT, 9));
		run("/exchange hand");
		// 9 is below the 10 a trade needs.
		assertEquals(item(DIRT, 9), inv.getItem(0));
		assertEquals(2, count(DIAMOND));
		// a whole hand goes, and no equal stack elsewhere with it
		inv.setItem(0, item(DIRT, 20));
		inv.setItem(5, item(DIRT, 20));
		run("/exchange hand");
		assertEquals(item(DIRT, 20), inv.getItem(5));
		assertEquals(4, count(DIAMOND));
	}

	@Test
	public void dropsWhatFindsNoRoom() throws Exception {
		trade(item(WOOL, 1), item(ENDER_PEARL, 16), "pearls");
		trade(item(DIRT, 2), item(DIAMOND, 1), "dirt");
		// Swords fill slots 1 to 34, so only slot 35 and slot 0, once the wool is taken, are free.
		for (int i = 1; i < 35; i++) inv.setItem(i, item(DIAMOND_SWORD, 1));
		inv.setItem(0, item(WOOL, 4));
		run("/exchange hand");
		// 4 wool make 64 pearls, which stack to 16 here: the two free slots take 32, and the other
		// 32 go to the ground as one stack.
		assertEquals(32, count(ENDER_PEARL));
		// the inventory is full, and a part of the stack stays
		inv.setItem(0, item(DIRT, 3));
		// 3 dirt at 2 per trade make one trade, and with no free slot the diamond is dropped.
		run("/exchange hand");
		inv.setItem(0, item(DIRT, 3));
		run("/exchange all");
		assertEquals(Arrays.asList(item(ENDER_PEARL, 32), item(DIAMOND, 1), item(DIAMOND, 1)), p.getWorld().ground);
	}

	@Test
	public void all() throws Exception {
		trade(item(DIRT, 20), item(DIAMOND, 1), "dirt");
		trade(new ItemStack(WOOL, 1, (short) 14), item(ENDER_PEARL, 2), "wool");
		inv.setItem(0, item(DIRT, 10));
		run("/exchange all");
		assertEquals(item(DIRT, 10), inv.getItem(0));
		assertNull(inv.getItem(1));
		inv.setItem(0, item(DIRT, 64));
		inv.setItem(3, item(DIRT, 64));
		inv.setItem(5, new ItemStack(WOOL, 3, (short) 14));
		inv.setItem(7, new ItemStack(WOOL, 2, (short) 14));
		// Slots add up: 128 dirt make 6 trades and leave 8, and 5 wool of data 14 make 5 trades
		// worth 10 pearls.
		run("/exchange all");
		assertEquals(8, count(DIRT));
		assertEquals(6, count(DIAMOND));
		assertEquals(0, count(WOOL));
		assertEquals(10, count(ENDER_PEARL));
	}

	@Test
	public void remove() throws Exception {
		trade(item(DIRT, 10), item(DIAMOND, 1), "dirt_trade");
		run("/exchange remove");
		assertEquals("§7Usage: §e/exchange remove <name>", last());
		run("/exchange remove nope");
		assertEquals("§7§lExchange §enope §7§ldoes §nnot§r §7§lexist, remove failed.", last());
		run("/exchange remove dirt_trade");
		assertEquals("§7§lExchange §edirt_trade §7§lgot successfully §cremoved§7§l.", last());
		assertFalse(config().contains("dirt_trade"));
		inv.setItem(0, item(DIRT, 10));
		run("/exchange hand");
		assertEquals(item(DIRT, 10), inv.getItem(0));
	}

	@Test
	public void helpListAbout() throws Exception {
		trade(item(DIRT, 10), item(DIAMOND, 1), "a");
		trade(item(WOOL, 1), item(DIAMOND, 1), "b");
		p.messages.clear();
		run("/exchange", "/exchange list", "/exchange about");
		assertEquals(Arrays.asList("§7Commands:", "§e/exchange hand", "§e/exchange all", "§e/exchange add", "§e/exchange remove <name>", "§e/exchange list",
				"§7All exchanges: §ea§7, §eb", "§7Version 1.0 // Spigot: §ehttp://plugins.example/members/plugin-author/"), p.messages);
	}

	@Test
	public void rules() throws Exception {
		ItemStack red = item(WOOL, 14, "Red", "soft");
		trade(red, item(DIAMOND, 1), "red");
		// Each stack differs from the traded one in just one of data value, name or lore, so none
		// of them trades.
		for (ItemStack other : new ItemStack[] { item(WOOL, 0, "Red", "soft"), item(WOOL, 14, "Blue", "soft"), item(WOOL, 14, "Red", "hard") }) {
			inv.setItem(0, other);
			run("/exchange hand");
			assertEquals(other, inv.getItem(0));
		}
		inv.setItem(0, red);
		// Without op every permission check fails, so none of the five commands may change the
		// hand, open a window or send a message.
		p.op = false;
		p.messages.clear();
		run("/exchange hand", "/exchange all", "/exchange add", "/exchange list", "/exchange remove red");
		assertEquals(red, inv.getItem(0));
		assertNull(p.openInventory);
		assertTrue(p.messages.isEmpty());
		p.op = true;
		run("/exchange hand");
		assertEquals(item(DIAMOND, 1), inv.getItem(0));
	}
}
