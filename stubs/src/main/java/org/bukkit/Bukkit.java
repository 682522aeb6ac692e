// Stand-in for Bukkit's static entry point: makes chest windows.
package org.bukkit;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;

public class Bukkit {

	/**
	 * The owner is ignored here; Bukkit keeps it as the holder.
	 */
	public static Inventory createInventory(Object owner, int size, String title) {
		return new Inventory(InventoryType.CHEST, size, title);
	}
}
