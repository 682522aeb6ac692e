// Stand-in for a Bukkit inventory: named slots holding item stacks.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.event.inventory.InventoryType;

public class Inventory {
	final InventoryType type;
	final ItemStack[] slots;
	final String name;

	public Inventory(InventoryType type, int size, String name) {
		this.type = type;
		this.slots = new ItemStack[size];
		this.name = name;
	}

	public InventoryType getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public ItemStack getItem(int slot) {
		return slots[slot];
	}

	public void setItem(int slot, ItemStack item) {
		slots[slot] = item == null ? null : item.clone();
	}

	public ItemStack[] getContents() {
		return slots.clone();
	}

	// fills similar stacks first, then empty slots; returns what finds no room
	public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
		HashMap<Integer, ItemStack> left = new HashMap<>();
		for (int i = 0; i < items.length; i++) {
			ItemStack item = items[i].clone();
			int max = item.getType().getMaxStackSize();
			while (true) {
				int slot = firstRoom(item, max);
				if (slot < 0) {
					left.put(i, item);
					break;
				}
				int has = slots[slot] == null ? 0 : slots[slot].amount;
				int put = Math.min(item.amount, max - has);
				if (slots[slot] == null) slots[slot] = item.clone();
				slots[slot].amount = has + put;
				item.amount -= put;
				if (item.amount == 0) break;
			}
		}
		return left;
	}

	int firstRoom(ItemStack item, int max) {
		for (int i = 0; i < slots.length; i++)
			if (slots[i] != null && slots[i].isSimilar(item) && slots[i].amount < max) return i;
		for (int i = 0; i < slots.length; i++)
			if (slots[i] == null) return i;
		return -1;
	}

	// takes away as many of the item as the given stack holds, read before any slot changes
	public void removeItem(ItemStack item) {
		// Returns nothing; Bukkit's removeItem takes several stacks and returns a map of what it
		// could not remove.
		int left = item.amount;
		for (int i = 0; i < slots.length && left > 0; i++)
			if (slots[i] != null && slots[i].isSimilar(item)) {
				int take = Math.min(left, slots[i].amount);
				left -= take;
				slots[i].amount -= take;
				if (slots[i].amount == 0) slots[i] = null;
			}
	}

	public String toString() {
		StringBuilder text = new StringBuilder(name + ":");
		for (int i = 0; i < slots.length; i++)
			if (slots[i] != null) text.append(" [" + i + "] " + slots[i]);
		return text.toString();
	}
}
