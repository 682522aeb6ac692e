// Stand-in for Bukkit's click event: a click on a slot of the player's open window or of the player's inventory.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent {
	final Player player;
	final Inventory top, clicked;
	final int slot;

	public InventoryClickEvent(Player player, Inventory top, Inventory clicked, int slot) {
		this.player = player;
		this.top = top;
		this.clicked = clicked;
		this.slot = slot;
	}

	public Inventory getInventory() {
		return top;
	}

	public Inventory getClickedInventory() {
		return clicked;
	}

	public int getSlot() {
		return slot;
	}

	public ItemStack getCurrentItem() {
		return clicked.getItem(slot);
	}

	public Player getWhoClicked() {
		return player;
	}

	// the stand-in moves no items on a click, so there is nothing to cancel
	public void setCancelled(boolean cancel) {
	}
}
