// Stand-in for a Bukkit world: keeps what is dropped on the ground.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

public class World {
	public final List<ItemStack> ground = new ArrayList<>();

	public void dropItem(Location location, ItemStack item) {
		ground.add(item.clone());
	}
}
