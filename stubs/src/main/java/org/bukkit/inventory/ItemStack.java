// Stand-in for Bukkit's item stack: type, amount, data value and meta, kept in YAML as a map.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.material.MaterialData;

public class ItemStack {
	final Material type;
	int amount;
	final short data;
	ItemMeta meta = new ItemMeta();

	public ItemStack(Material type, int amount, short data) {
		this.type = type;
		this.amount = amount;
		this.data = data;
	}

	public Material getType() {
		return type;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public MaterialData getData() {
		return new MaterialData((byte) data);
	}

	public boolean hasItemMeta() {
		return meta.hasDisplayName() || meta.hasLore() || meta.hasEnchants();
	}

	public ItemMeta getItemMeta() {
		return meta.copy();
	}

	public void setItemMeta(ItemMeta meta) {
		this.meta = meta.copy();
	}

	public ItemStack clone() {
		ItemStack item = new ItemStack(type, amount, data);
		item.meta = meta.copy();
		return item;
	}

	List<Object> kind() {
		return Arrays.asList(type, data, hasItemMeta() ? meta : null);
	}

	public boolean isSimilar(ItemStack item) {
		return kind().equals(item.kind());
	}

	public boolean equals(Object o) {
		return o instanceof ItemStack && isSimilar((ItemStack) o) && amount == ((ItemStack) o).amount;
	}

	public int hashCode() {
		return kind().hashCode() * 31 + amount;
	}

	public String toString() {
		return type + " x" + amount + (data != 0 ? " data " + data : "") + meta;
	}

	public Map<String, Object> serialize() {
		// Writes the == key itself, always writes damage and amount, and puts name and lore flat;
		// Bukkit leaves out damage 0 and amount 1 and nests the meta under a meta key.
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("==", "org.bukkit.inventory.ItemStack");
		map.put("type", type.name());
		map.put("damage", data);
		map.put("amount", amount);
		if (meta.hasDisplayName()) map.put("name", meta.getDisplayName());
		if (meta.hasLore()) map.put("lore", meta.getLore());
		return map;
	}

	@SuppressWarnings("unchecked")
	public static ItemStack deserialize(Map<String, Object> map) {
		ItemStack item = new ItemStack(Material.valueOf((String) map.get("type")), (Integer) map.get("amount"), (short) (int) (Integer) map.get("damage"));
		item.meta.setDisplayName((String) map.get("name"));
		item.meta.setLore((List<String>) map.get("lore"));
		return item;
	}
}
