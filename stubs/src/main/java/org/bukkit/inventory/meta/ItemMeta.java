// Stand-in for Bukkit's item meta: display name, lore and enchantments.
package org.bukkit.inventory.meta;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemMeta {
	String displayName;
	List<String> lore;
	Map<String, Integer> enchants = new HashMap<>();

	public ItemMeta copy() {
		// The lore list is shared, not copied, here and in getLore and setLore; Bukkit's meta
		// copies lore.
		ItemMeta meta = new ItemMeta();
		meta.displayName = displayName;
		meta.lore = lore;
		meta.enchants = new HashMap<>(enchants);
		return meta;
	}

	public boolean hasDisplayName() {
		return displayName != null;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String name) {
		displayName = name;
	}

	public boolean hasLore() {
		return lore != null;
	}

	public List<String> getLore() {
		return lore;
	}

	public void setLore(List<String> lore) {
		this.lore = lore;
	}

	public boolean hasEnchants() {
		return !enchants.isEmpty();
	}

	public Map<String, Integer> getEnchants() {
		return enchants;
	}

	List<Object> fields() {
		return Arrays.asList(displayName, lore, enchants);
	}

	public boolean equals(Object o) {
		return o instanceof ItemMeta && fields().equals(((ItemMeta) o).fields());
	}

	public int hashCode() {
		return fields().hashCode();
	}

	public String toString() {
		return (hasDisplayName() ? " \"" + displayName + "\"" : "") + (hasLore() ? " " + lore : "");
	}
}
