// Stand-in for a Bukkit player: what it is sent, its inventory, its open window.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Player implements CommandSender {
	public final List<String> messages = new ArrayList<>();
	public boolean op;
	public Inventory openInventory;
	final Inventory inventory = new Inventory(InventoryType.PLAYER, 36, "container.inventory");
	final World world = new World();
	final UUID id = UUID.randomUUID();

	public void sendMessage(String message) {
		messages.add(message);
		System.out.println(message);
	}

	/**
	 * Any node passes exactly when op is set; Bukkit checks each permission.
	 */
	public boolean hasPermission(String node) {
		return op;
	}

	/**
	 * Always slot 0, not Bukkit's selected hotbar slot.
	 */
	public ItemStack getItemInHand() {
		return inventory.getItem(0);
	}

	public Inventory getInventory() {
		return inventory;
	}

	public Location getLocation() {
		return new Location();
	}

	public World getWorld() {
		return world;
	}

	public void playSound(Location location, Sound sound, float volume, float pitch) {
		System.out.println("[sound " + sound + "]");
	}

	public void openInventory(Inventory inventory) {
		openInventory = inventory;
	}

	public void closeInventory() {
		openInventory = null;
	}

	public UUID getUniqueId() {
		return id;
	}
}
