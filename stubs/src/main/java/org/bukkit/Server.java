// Stand-in for a Minecraft 1.8 server: one plugin, one player, and a console that plays the player.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	public final Player player = new Player();
	final Map<Method, Listener> handlers = new LinkedHashMap<>();
	final Map<String, Object> description;
	final JavaPlugin plugin;

	// loads the plugin named by plugin.yml, with its data folder in the plugins folder, and enables it
	public Server(File plugins, ClassLoader loader) throws Exception {
		description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
		plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).newInstance();
		plugin.server = this;
		plugin.dataFolder = new File(plugins, (String) description.get("name"));
		plugin.onEnable();
	}

	/**
	 * Returns the server itself; Bukkit's getPluginManager returns a separate PluginManager.
	 */
	public Server getPluginManager() {
		return this;
	}

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method method : listener.getClass().getMethods())
			if (method.isAnnotationPresent(EventHandler.class)) handlers.put(method, listener);
	}

	/**
	 * Handlers run in registration order; Bukkit orders them by EventPriority and skips cancelled
	 * events for ignoreCancelled handlers.
	 */
	void fire(Object event) throws Exception {
		for (Map.Entry<Method, Listener> handler : handlers.entrySet())
			if (handler.getKey().getParameterTypes()[0].isInstance(event)) handler.getKey().invoke(handler.getValue(), event);
	}

	// one console line: a command, give, click, inv, op, or else a chat line
	@SuppressWarnings("unchecked")
	public void console(String line) throws Exception {
		String[] words = line.split(" ");
		Inventory top = player.openInventory != null ? player.openInventory : player.getInventory();
		if (line.startsWith("/")) {
			String label = words[0].substring(1);
			// The value onCommand returns is dropped; Bukkit sends the command's usage from
			// plugin.yml when it is false.
			if (((Map<String, Object>) description.get("commands")).containsKey(label))
				plugin.onCommand(player, new Command(), label, Arrays.copyOfRange(words, 1, words.length));
			else System.out.println("Unknown command.");
		} else if (words[0].equals("give")) {
			ItemStack item = new ItemStack(Material.valueOf(words[1]), Integer.parseInt(words[2]), words.length > 3 ? Short.parseShort(words[3]) : 0);
			if (words.length > 4) {
				ItemMeta meta = item.getItemMeta();
				meta.setDisplayName(line.split(" ", 5)[4]);
				item.setItemMeta(meta);
			}
			player.getInventory().addItem(item);
		} else if (words[0].equals("click")) {
			fire(new InventoryClickEvent(player, top, words[1].equals("top") ? top : player.getInventory(), Integer.parseInt(words[2])));
		} else if (line.equals("inv")) {
			System.out.println(player.getInventory() + "\nwindow " + (player.openInventory != null ? player.openInventory : "closed") + "\nground: " + player.getWorld().ground);
		} else if (line.equals("op")) {
			player.op = true;
		} else {
			AsyncPlayerChatEvent chat = new AsyncPlayerChatEvent(player, line);
			fire(chat);
			if (!chat.isCancelled()) System.out.println("<Player> " + line);
		}
	}

	public void stop() {
		plugin.onDisable();
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("plugins"), new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() }));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line; (line = in.readLine()) != null && !line.equals("stop");) {
			try {
				server.console(line);
			} catch (Exception e) {
				System.out.println("Error: " + e);
			}
		}
		server.stop();
	}
}
