// Stand-in for Bukkit's sounds: the five the plugin plays.
package org.bukkit;

public enum Sound {
	ITEM_BREAK, NOTE_PIANO, NOTE_BASS, LEVEL_UP, VILLAGER_YES
}
