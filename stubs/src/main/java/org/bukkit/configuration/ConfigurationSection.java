// Stand-in for Bukkit's configuration: sections on dotted paths, kept in a YAML file.
package org.bukkit.configuration;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.Yaml;

@SuppressWarnings("unchecked")
public class ConfigurationSection {
	final Map<String, Object> map;

	ConfigurationSection(Map<String, Object> map) {
		this.map = map;
	}

	public ConfigurationSection options() {
		return this;
	}

	/**
	 * The flag is ignored; in Bukkit it sets whether defaults are copied in.
	 */
	public ConfigurationSection copyDefaults(boolean copy) {
		return this;
	}

	public Object get(String path) {
		Object value = map;
		for (String key : path.split("\\."))
			value = value instanceof Map ? ((Map<String, Object>) value).get(key) : null;
		return value;
	}

	public void set(String path, Object value) {
		int dot = path.lastIndexOf('.');
		Map<String, Object> parent = dot < 0 ? map : createSection(path.substring(0, dot)).map;
		if (value == null) parent.remove(path.substring(dot + 1));
		else parent.put(path.substring(dot + 1), value);
	}

	/**
	 * An existing section at the path is kept; Bukkit's createSection puts a new empty one there.
	 */
	public ConfigurationSection createSection(String path) {
		Map<String, Object> section = map;
		for (String key : path.split("\\.")) {
			if (!(section.get(key) instanceof Map)) section.put(key, new LinkedHashMap<String, Object>());
			section = (Map<String, Object>) section.get(key);
		}
		return new ConfigurationSection(section);
	}

	public ConfigurationSection getConfigurationSection(String path) {
		Object value = get(path);
		return value instanceof Map ? new ConfigurationSection((Map<String, Object>) value) : null;
	}

	/**
	 * The deep flag is ignored; Bukkit with true also lists nested paths.
	 */
	public Set<String> getKeys(boolean deep) {
		return map.keySet();
	}

	public ItemStack getItemStack(String path) {
		Object value = get(path);
		return value instanceof ItemStack ? (ItemStack) value : null;
	}

	public static ConfigurationSection load(File file) {
		if (!file.exists()) return new ConfigurationSection(new LinkedHashMap<>());
		try (FileReader in = new FileReader(file)) {
			return new ConfigurationSection((Map<String, Object>) fromYaml(new Yaml().load(in)));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void save(File file) {
		file.getParentFile().mkdirs();
		try (FileWriter out = new FileWriter(file)) {
			new Yaml().dump(toYaml(map), out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static Object toYaml(Object value) {
		if (value instanceof ItemStack) return ((ItemStack) value).serialize();
		if (!(value instanceof Map)) return value;
		Map<String, Object> copy = new LinkedHashMap<>();
		((Map<String, Object>) value).forEach((key, child) -> copy.put(key, toYaml(child)));
		return copy;
	}

	static Object fromYaml(Object value) {
		if (!(value instanceof Map)) return value;
		Map<String, Object> map = (Map<String, Object>) value;
		if (map.containsKey("==")) return ItemStack.deserialize(map);
		map.replaceAll((key, child) -> fromYaml(child));
		return map;
	}
}
