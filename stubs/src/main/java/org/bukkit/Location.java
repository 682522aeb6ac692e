// Stand-in for a Bukkit location: the one player stands at one place.
package org.bukkit;

public class Location {
}
