/*
 * Runs an item-exchange plugin where each exchange turns a set amount of one item into a set
 * amount of another. Exchanges are loaded from the config into an in-memory map on enable, and the
 * /exchange command uses that map to convert the held item or every matching item in the
 * inventory. New exchanges are built in a 9-slot chest window: two clicks pick the input and
 * output, a confirm pane stores the pair for that player, and the player's next chat message names
 * the exchange, which is then written to the config and the map. Matching between stacks ignores
 * amount and goes through equalsItemStack, so amounts on stored stacks act as quantities.
 */
package me.quabetor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener  {
	
	/**
	 * Maps the input stack to the output stack; the key's amount is how many inputs are needed and
	 * the value's amount is how many outputs each such set gives. Value stacks are resized while
	 * paying out and set back afterwards, so their stored amount must be restored after every use.
	 */
	HashMap<ItemStack, ItemStack> exchanges = new HashMap<>();
	/**
	 * Input stack chosen in the add window, held per player from CONFIRM until the chat handler
	 * consumes or discards it.
	 */
	HashMap<UUID, ItemStack> item_to_exchange = new HashMap<>();
	/**
	 * Output stack paired with item_to_exchange, keyed and cleared the same way.
	 */
	HashMap<UUID, ItemStack> exchanged_item = new HashMap<>();
	/**
	 * Players whose next chat message is taken as the name of a new exchange instead of being sent
	 * as chat.
	 */
	ArrayList<UUID> enter_name = new ArrayList<>();

	/*	=====================
		
		EVENTS + ONLOAD
		
		=====================	*/
	
	static Inventory add;
	
	@Override
    public void onEnable() {
        // The plugin is its own listener, so the click and chat handlers below only run after this
        // registration.
        getServer().getPluginManager().registerEvents(this, this);
        getConfig().options().copyDefaults(true);
        saveConfig();
        if (getConfig().getConfigurationSection("exchanges") != null) {
	        for (String key : getConfig().getConfigurationSection("exchanges").getKeys(false)) {
	        	ItemStack ite = getConfig().getItemStack("exchanges." + key + ".item_to_exchange");
	        	ItemStack ei = getConfig().getItemStack("exchanges." + key + ".exchanged_item");
	        	// If two config entries use an item that equals an existing key, the first one
	        	// loaded is kept.
	        	if (!exchanges.containsKey(ite)) exchanges.put(ite, ei);
	        }
        }
        getLogger().info("*** ItemExchange were loaded, thank you for using ItemExchange! ***");
	}
	
	@Override
    public void onDisable() {
        getLogger().info("*** ItemExchange were disabled. ***");
    }
	
	
	
	/*	=====================
	
		/EXCHANGE COMMAND
		
		=====================	*/
	
	public boolean onCommand(CommandSender sender, Command cmd,
			String cmdName, String[] args) {
		// Returning false here lets the server print the command usage for non-player senders.
		if (!((sender instanceof Player)) || !(cmdName.equalsIgnoreCase("exchange"))) return false;			
		if (args.length == 0) {
			Player p = (Player) sender;
			p.sendMessage("§7Commands:");
			p.sendMessage("§e/exchange hand");
			p.sendMessage("§e/exchange all");
			p.sendMessage("§e/exchange add");
			p.sendMessage("§e/exchange remove <name>");
			p.sendMessage("§e/exchange list");
			return true;
		}
		if (args.length >= 1) {
			Player p = (Player) sender;
			String sub = args[0];
			if (sub.equalsIgnoreCase("hand")) {
				if (p.hasPermission("exchange.hand")) {
					if (p.getItemInHand() != null && p.getItemInHand().getType() != Material.AIR) {
						// getKey matches regardless of amount, so any stack size of a known input
						// reaches this branch.
						if (getKey(p.getItemInHand()) != null) {
							int amount = p.getItemInHand().getAmount();
							ItemStack key = getKey(p.getItemInHand());
							int key_amount = key.getAmount();
							ItemStack value = getValue(key);
							int value_amount = value.getAmount();
							// A held stack smaller than the required amount falls through and
							// nothing is exchanged. For example, 10 held against a key of 3 gives
							// 3 exchanges and leaves 1 in hand.
							if (amount >= key_amount) {
								int recieve_amount = amount / key_amount;
								int new_amount = amount - (key_amount * recieve_amount);
								if (new_amount > 0) {
									p.getItemInHand().setAmount(new_amount);
								}
								else {
									p.getInventory().removeItem(p.getItemInHand());			
								}
								// Scales the shared value stack to the full payout, for example 2
								// per exchange times 3 gives 6.
								value.setAmount(value_amount * recieve_amount);
								if (value.getAmount() > value.getType().getMaxStackSize()) {
									// Counts how many full stacks the payout needs: 200 of an item
									// that stacks to 64 gives ceil(200/64) = 4.
									int required_space  = (int) Math.ceil((double) value.getAmount() / value.getType().getMaxStackSize());
									int free_space = 0;
									for (ItemStack content : p.getInventory().getContents()) {
										if (content == null || content.getType() == Material.AIR) {
											// Only fully empty slots count, so partly filled
											// stacks of the same item are not treated as room
											// here.
											free_space++;
										}
									}
									if (required_space > free_space) {
										// With 2 free slots and 200 items, 128 go into the
										// inventory and the other 72 are dropped at the player's
										// feet.
										int inventory_amount = free_space * value.getType().getMaxStackSize();
										int drop_amount = value.getAmount() - inventory_amount;
										value.setAmount(inventory_amount);
										p.getInventory().addItem(value);
										value.setAmount(drop_amount);
										p.getWorld().dropItem(p.getLocation(), value);
										// Restores the map's value stack to its per-exchange
										// amount so the next exchange pays the right number.
										value.setAmount(value_amount);
										return true;
									}
									else {
										p.getInventory().addItem(value);
										value.setAmount(value_amount);
										return true;
									}
								}
								else {
									// addItem returns the leftovers it could not place, and each
									// of those is dropped instead of being lost.
									for (ItemStack rest : p.getInventory().addItem(value).values())
										p.getWorld().dropItem(p.getLocation(), rest);
									value.setAmount(value_amount);
								}
							}
						}
					}
				}
			}
			else if (sub.equalsIgnoreCase("all")) {
				if (p.hasPermission("exchange.all")) {
					ArrayList<ItemStack> list = new ArrayList<>();
					for (ItemStack is : p.getInventory().getContents()) {
						if (is != null && is.getType() != Material.AIR) {
							// Collects keys already handled so each exchange runs once, because
							// exchangeItem already totals every matching stack in the inventory.
							if (getKey(is) != null && !list.contains(getKey(is))) {
								list.add(getKey(is));
								exchangeItem(p, is);
							}
						}
					}
					return true;
				}
			}
			else if (sub.equalsIgnoreCase("add")) {
				if (p.hasPermission("exchange.add")) {
					// Replaces the shared window on every use; the click handler recognises it
					// only by this title.
					add = Bukkit.createInventory(null, 9, "§9Add new Exchange");
					ItemStack black_pane = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 15);
					ItemMeta m = black_pane.getItemMeta();
					m.setDisplayName("§0");
					black_pane.setItemMeta(m);
					// Slots 2 and 6 are left empty as the input and output places; slots 0, 4 and
					// 8 are later turned into reset and confirm buttons.
					add.setItem(0, black_pane);
					add.setItem(1, black_pane);
					add.setItem(3, black_pane);
					add.setItem(4, black_pane);
					add.setItem(5, black_pane);
					add.setItem(7, black_pane);
					add.setItem(8, black_pane);
					p.openInventory(add);
				}
			}
			else if (sub.equalsIgnoreCase("remove")) {
				if (args.length == 2) {
					if (p.hasPermission("exchange.remove") && getConfig().getConfigurationSection("exchanges") != null) {
						String name = args[1];
						// Spaces become underscores to match how names are saved by the chat
						// handler.
						name = name.replace(" ", "_");
						if (getConfig().get("exchanges." + name) != null) {
				        	if (getConfig().getItemStack("exchanges." + name + ".item_to_exchange") != null) {
				        		ItemStack ite = getConfig().getItemStack("exchanges." + name + ".item_to_exchange");
				        		// Drops the live mapping so the exchange stops working at once,
				        		// not only after the next reload.
				        		exchanges.remove(ite);
				        		getConfig().set("exchanges." + name, null);
				        		saveConfig();
				        		p.playSound(p.getLocation(), Sound.ITEM_BREAK, 1F, 1F);
				        		p.sendMessage("§7§lExchange §e" + name + " §7§lgot successfully §cremoved§7§l.");
				        	}	        	
				        }
						else {
							p.sendMessage("§7§lExchange §e" + name + " §7§ldoes §nnot§r §7§lexist, remove failed.");
						}
					}
				}
				else {
					p.sendMessage("§7Usage: §e/exchange remove <name>");
				}
			}
			else if (sub.equalsIgnoreCase("list")) {
				if (p.hasPermission("exchange.list") && getConfig().getConfigurationSection("exchanges") != null) {
					String names = null;
					for (String key : getConfig().getConfigurationSection("exchanges").getKeys(false)) {
						// Builds a comma-separated list, starting the text with the first key and
						// appending each later one.
						if (names == null) names = "§7All exchanges: §e" + key;
						else names = names + "§7, §e" + key;
					}
					p.sendMessage(names);
					return true;
				}
			}
			else if (sub.equalsIgnoreCase("about")) {
				p.sendMessage("§7Version 1.0 // Spigot: §ehttp://plugins.example/members/plugin-author/");
			}
		}
		return true;
	}
	
	/*	=====================
	
		/EXCHANGE ADD
		
		=====================	*/

	@EventHandler
	public void onInventoryClick(InventoryClickEvent e) {
		// Ignores clicks in any window that is not a player inventory or chest.
		if (!(e.getInventory().getType() == InventoryType.PLAYER) && !(e.getInventory().getType() == InventoryType.CHEST)) return;
		Player p = (Player) e.getWhoClicked();
		ItemStack clicked = e.getCurrentItem();
		// Panes are rebuilt on every click, and their display names are what the reset and confirm
		// checks below compare against.
		ItemStack black_pane = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 15);
		ItemMeta m = black_pane.getItemMeta();
		m.setDisplayName("§0");
		black_pane.setItemMeta(m);
		ItemStack red_pane = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 14);
		m = red_pane.getItemMeta();
		m.setDisplayName("§c§lRESET");
		red_pane.setItemMeta(m);
		ItemStack green_pane = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 5);
		m = green_pane.getItemMeta();
		m.setDisplayName("§a§lCONFIRM");
		green_pane.setItemMeta(m);
		
		if (e.getInventory().getType() == InventoryType.CHEST && add != null && e.getInventory().getName().equals(add.getName())) {
			// Cancelling every click in this window keeps items from being moved; chosen items are
			// copied into slots, not taken.
			e.setCancelled(true);
			// clicks outside the window have no clicked inventory
			if (e.getClickedInventory() == null) return;
			// Clicks on the player's own inventory pick items: the first click fills the input
			// slot, the second the output slot, and later clicks do nothing until a reset.
			if (e.getClickedInventory().getName().equals("container.inventory")) {
				if (clicked != null && clicked.getType() != Material.AIR) {
					if (add.getItem(2) == null) {
						// The clicked stack is placed with its amount, and that amount becomes the
						// required or given quantity of the exchange.
						add.setItem(2, clicked);
						// Reset panes only appear once an input exists, so there is something to
						// clear.
						add.setItem(0, red_pane);
						add.setItem(8, red_pane);
						p.playSound(p.getLocation(), Sound.NOTE_PIANO, 1F, 1F);
					}
					else if (add.getItem(6) == null) {
						add.setItem(6, clicked);
						// Confirm appears only once both slots are filled.
						add.setItem(4, green_pane);
						p.playSound(p.getLocation(), Sound.NOTE_PIANO, 1F, 1F);
					}
				}	
			}
			else if (e.getClickedInventory().getName().equals(add.getName())) {
				if (e.getSlot() == 0 || e.getSlot() == 8) {
					if (clicked.hasItemMeta()) {
						if (clicked.getItemMeta().hasDisplayName()) {
							if (clicked.getItemMeta().getDisplayName().equals("§c§lRESET")) {
								add.setItem(0, black_pane);
								add.setItem(8, black_pane);
								add.setItem(4, black_pane);
								// Clearing both item slots lets the next two inventory clicks pick
								// a new pair.
								add.setItem(2, null);
								add.setItem(6, null);
								p.playSound(p.getLocation(), Sound.NOTE_BASS, 1F, 1F);
							}
						}
					}
				}
				else if (e.getSlot() == 4) {
					if (clicked.hasItemMeta()) {
						if (clicked.getItemMeta().hasDisplayName()) {
							if (clicked.getItemMeta().getDisplayName().equals("§a§lCONFIRM")) {
								// Stores the chosen pair for this player and waits for the name;
								// the exchange is not saved until the chat handler accepts a name.
								enter_name.add(p.getUniqueId());
								item_to_exchange.put(p.getUniqueId(), e.getClickedInventory().getItem(2));
								exchanged_item.put(p.getUniqueId(), e.getClickedInventory().getItem(6));
								p.playSound(p.getLocation(), Sound.LEVEL_UP, 1F, 1F);
								p.closeInventory();
								p.sendMessage("§7§oPlease type in the name you want to set for this exchange, use   §c§ocancel §7§oto cancel.");
							}
						}
					}
				}
			}
		}
	}

	@EventHandler (priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void onAsyncPlayerChat(AsyncPlayerChatEvent e) {
		// Skips messages that another listener has already cancelled.
		if (e.isCancelled()) return;
		Player p = e.getPlayer();
		if (enter_name.contains(p.getUniqueId())) {
			if (e.getMessage().equalsIgnoreCase("cancel")) {
				// Dropping the player from enter_name ends the naming step; the pending item pair
				// is left in its maps.
				enter_name.remove(p.getUniqueId());
				p.playSound(p.getLocation(), Sound.ITEM_BREAK, 1F, 1F);		
				p.sendMessage("§7§lExchange were §nnot§r §7§ladded, process cancelled.");
				e.setCancelled(true);
				return;
			}
			String name = e.getMessage();
			// Spaces are turned into underscores because the name is used as a config path
			// segment.
			name = name.replace(" ", "_");
			// The length check runs after the replacement, so underscores count toward the 16
			// characters.
			if (name.length() > 16) {
				enter_name.remove(p.getUniqueId());
				p.playSound(p.getLocation(), Sound.ITEM_BREAK, 1F, 1F);		
				p.sendMessage("§7§lExchange were §nnot§r §7§ladded, process cancelled: §cMax. 16 chars allowed.");
				e.setCancelled(true);
				return;
			}
			// A taken name cancels the whole process rather than asking again, so the player must
			// start over with /exchange add.
			if (getConfig().get("exchanges." + name) != null) {
				enter_name.remove(p.getUniqueId());
				p.playSound(p.getLocation(), Sound.ITEM_BREAK, 1F, 1F);		
				p.sendMessage("§7§lExchange were §nnot§r §7§ladded, process cancelled: §cName is already taken.");
				e.setCancelled(true);
				return;
			}
			enter_name.remove(p.getUniqueId());
			// Without a stored pair there is nothing to save; the event is not cancelled, so the
			// message is sent as normal chat.
			if (!item_to_exchange.containsKey(p.getUniqueId())) {
				item_to_exchange.remove(p.getUniqueId());
				exchanged_item.remove(p.getUniqueId());
				return;
			}
			if (!exchanged_item.containsKey(p.getUniqueId())) {
				item_to_exchange.remove(p.getUniqueId());
				exchanged_item.remove(p.getUniqueId());
				return;
			}
			ItemStack ite = item_to_exchange.get(p.getUniqueId());
			ItemStack ei = exchanged_item.get(p.getUniqueId());
			getConfig().createSection("exchanges." + name);
	        getConfig().createSection("exchanges." + name + ".item_to_exchange");
	        getConfig().createSection("exchanges." + name + ".exchanged_item");
	        getConfig().set("exchanges." + name + ".item_to_exchange", ite);
	        getConfig().set("exchanges." + name + ".exchanged_item", ei);
	        // Adds the new pair to the live map so it works at once without reloading the config.
	        exchanges.put(ite, ei);
	        item_to_exchange.remove(p.getUniqueId());
			exchanged_item.remove(p.getUniqueId());
			p.sendMessage("§7§lExchange §e" + name + " §7§lwere added and is now §a§lactive§7§l.");
			p.playSound(p.getLocation(), Sound.VILLAGER_YES, 1F, 1F);
			saveConfig();
			// Cancelling keeps the typed name from being broadcast as chat.
			e.setCancelled(true);
		}
	}
	
	
	
	/*	=====================
	
		EXCHANGE THE ITEMS
		
		=====================	*/
	
	public void exchangeItem(Player p, ItemStack is) {
		// Totals every matching stack, for example stacks of 5 and 7 give 12.
		int total_amount = 0;
		for (ItemStack stack : p.getInventory().getContents())
			if (stack != null && stack.getType() != Material.AIR)
				if (equalsItemStack(is, stack)) 
					total_amount += stack.getAmount();
		ItemStack key = getKey(is);
		int key_amount = key.getAmount();
		ItemStack value = getValue(key);
		int value_amount = value.getAmount();
		// With 12 items and a key of 5 this is 2 exchanges; it is computed before the check below,
		// which returns when fewer than one set is held.
		int recieve_amount = total_amount / key_amount;
		if (total_amount < key_amount) return;
		if (total_amount >= key_amount) {
			int new_amount = total_amount - (key_amount * recieve_amount);
			// The number of items to take, here 10; the remaining 2 stay in the inventory.
			int goal_amount = total_amount - new_amount;
			int to_remove = goal_amount;
			for (ItemStack stack : p.getInventory().getContents()) {
				if (stack != null && stack.getType() != Material.AIR) {
					if (equalsItemStack(is, stack)) {
						// Takes items stack by stack: a smaller stack is removed whole and the
						// rest is taken from the next, so 5 then 7 leaves that second stack at 2.
						if (stack.getAmount() >= to_remove) {
							if (stack.getAmount() == to_remove) {
								p.getInventory().removeItem(stack);
								to_remove = 0;
								break;
							}
								stack.setAmount(stack.getAmount() - to_remove);
								to_remove = 0;
								break;
						}
						else {
							to_remove -= stack.getAmount();
							p.getInventory().removeItem(stack);
						}
					}
				}
			}
		}
		// Pays out exactly as the hand command does, filling empty slots and dropping any
		// overflow.
		value.setAmount(value_amount * recieve_amount);
		if (value.getAmount() > value.getType().getMaxStackSize()) {
			int required_space  = (int) Math.ceil((double) value.getAmount() / value.getType().getMaxStackSize());
			int free_space = 0;
			for (ItemStack content : p.getInventory().getContents()) {
				if (content == null || content.getType() == Material.AIR) {
					free_space++;
				}
			}
			if (required_space > free_space) {
				int inventory_amount = free_space * value.getType().getMaxStackSize();
				int drop_amount = value.getAmount() - inventory_amount;
				value.setAmount(inventory_amount);
				p.getInventory().addItem(value);
				value.setAmount(drop_amount);
				p.getWorld().dropItem(p.getLocation(), value);
				value.setAmount(value_amount);
				return;
			}
			else {
				p.getInventory().addItem(value);
				value.setAmount(value_amount);
				return;
			}
		}
		else {
			for (ItemStack rest : p.getInventory().addItem(value).values())
				p.getWorld().dropItem(p.getLocation(), rest);
			// Puts the shared value stack back to its stored amount for later exchanges.
			value.setAmount(value_amount);
		}
	}
	
	
	
	/*	=====================
	
		GET STUFF
		
		=====================	*/
	
	public ItemStack getKey(ItemStack is) {
		// Scans every key and returns the stored key object itself, so callers get its amount and
		// can use it to look up the value.
		for (Iterator<ItemStack> i = exchanges.keySet().iterator(); i.hasNext();) {
			ItemStack temp = i.next();
			if (equalsItemStack(is, temp)) return temp;
			else if (i.hasNext()) continue;
			else break;
		}
		return null;
	}
	
	public ItemStack getValue(ItemStack key) {
		// Expects the exact key object from getKey; a stack that only matches by equalsItemStack
		// but is not equal to a stored key gives null.
		if (exchanges.containsKey(key)) return exchanges.get(key);
		return null;
	}
	
	/**
	 * Compares type, data value, display name, lore and enchantments but never amount, so a stack
	 * of any size matches a stored key of the same item.
	 */
	public static boolean equalsItemStack(ItemStack check, ItemStack target) {
		if (check.getType() != target.getType()) return false;
		if (check.getData().getData() != target.getData().getData()) return false;
		if (check.hasItemMeta() != target.hasItemMeta()) return false;
		if (check.hasItemMeta()) {
			// Both stacks have meta here, because the check above returns false when only one
			// does.
			if (check.getItemMeta().hasDisplayName() != target.getItemMeta().hasDisplayName()) return false;
			if (check.getItemMeta().hasDisplayName()) {
				if (!check.getItemMeta().getDisplayName().equals(target.getItemMeta().getDisplayName())) return false;
			}
			if (check.getItemMeta().hasLore() != target.getItemMeta().hasLore()) return false;
			if (check.getItemMeta().hasLore()) {
				if (!check.getItemMeta().getLore().equals(target.getItemMeta().getLore())) return false;
			}
			if (check.getItemMeta().hasEnchants() != target.getItemMeta().hasEnchants()) return false;
			if (!check.getItemMeta().getEnchants().equals(target.getItemMeta().getEnchants())) return false;
		}
		return true;
	}

}
