/*
 * Static helpers shared by the plugin. They hold the prefix added to every message, write to the
 * proxy console, send the command usage list to a player, and rebuild the permissions of every
 * online player from the "groups" and "permissions" sections of the proxy's own config.yml. Main
 * must set the prefix before any message is sent.
 */
package net.pelnovia.bungeeperms.utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.pelnovia.bungeeperms.main.Main;
import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class Utils {
	
	public static String prefix;
	
	public static void sendConsole(String msg){
		ProxyServer.getInstance().getConsole().sendMessage(prefix + msg);
	}
	
	public static void sendHelp(ProxiedPlayer player){
		player.sendMessage(prefix  + "§7----- < §6BungeePerms §7> -----");
		player.sendMessage(prefix  + "§7/addgroup [name]");
		player.sendMessage(prefix  + "§7/delgroup [name]");
		player.sendMessage(prefix  + "§7/addpermtogroup [Permission] [group]");
		player.sendMessage(prefix  + "§7/removepermfromgroup [Permission] [group]");
		player.sendMessage(prefix  + "§7/setusergroup [player] [group]");
		player.sendMessage(prefix  + "§7----- < §6BungeePerms §7> -----");
	}
	
	public static void reloadPermissions(){
		try {
			// groups and permissions are read from the proxy's own config.yml
			File file = new File(Main.getPlugin().getProxy().getPluginsFolder().getParentFile(), "config.yml");
			// The file is loaded before any player is touched, so a failed load leaves every
			// player's permissions as they were.
			Configuration cfg = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
			for(ProxiedPlayer all : BungeeCord.getInstance().getPlayers()){
				// Copied first so that revoking permissions does not change the collection being
				// iterated.
				ArrayList<String> toRemove = new ArrayList<String>(all.getPermissions());
				for(String permission : toRemove){
					// Every current permission is revoked, so afterwards a player holds only what
					// their groups grant.
					all.setPermission(permission, false);
				}
				// Groups are keyed by player name, so a player named Steve is read from
				// "groups.Steve".
				List<String> groups = cfg.getStringList("groups." + all.getName());
				if(groups.size() == 0){
					// A player with no group entry falls back to the "default" group.
					groups.add("default");
				}
				for(String group : groups){
					// A player in groups [admin, mod] is granted the union of "permissions.admin"
					// and "permissions.mod".
					List<String> permissions = cfg.getStringList("permissions." + group);
					permissions.forEach(permission -> {
						all.setPermission(permission, true);
					});
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
