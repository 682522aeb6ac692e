// Stand-in for Bukkit's material data: an item's data value.
package org.bukkit.material;

public class MaterialData {
	final byte data;

	public MaterialData(byte data) {
		this.data = data;
	}

	public byte getData() {
		return data;
	}
}
