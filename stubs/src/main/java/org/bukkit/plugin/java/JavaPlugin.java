// Stand-in for Bukkit's JavaPlugin: the server hands it the server and its data folder.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;

public class JavaPlugin {
	public Server server;
	public File dataFolder;
	ConfigurationSection config;

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		return false;
	}

	public Server getServer() {
		return server;
	}

	public Logger getLogger() {
		return Logger.getLogger(dataFolder.getName());
	}

	public ConfigurationSection getConfig() {
		// Reads only the data folder's file; Bukkit also takes defaults from the jar's config.yml.
		if (config == null) config = ConfigurationSection.load(new File(dataFolder, "config.yml"));
		return config;
	}

	public void saveConfig() {
		getConfig().save(new File(dataFolder, "config.yml"));
	}
}
