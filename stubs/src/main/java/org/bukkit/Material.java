// Stand-in for Bukkit's materials: the ones the plugin uses and a few to trade, with their max stack sizes.
package org.bukkit;

public enum Material {
	AIR(0), STAINED_GLASS_PANE(64), DIRT(64), WOOL(64), DIAMOND(64), ENDER_PEARL(16), DIAMOND_SWORD(1);

	final int maxStackSize;

	Material(int maxStackSize) {
		this.maxStackSize = maxStackSize;
	}

	public int getMaxStackSize() {
		return maxStackSize;
	}
}
