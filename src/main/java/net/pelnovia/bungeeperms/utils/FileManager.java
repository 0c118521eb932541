/*
 * Manages one YAML config file at a path relative to the proxy's working directory. setupFiles
 * creates the folder and the file when they are absent, loads the file, adds any message keys that
 * are not there yet without touching existing values, and writes it back. getConfig and
 * getConfigString reload the file from disk on every call, so edits made by hand are picked up
 * without a restart.
 */
package net.pelnovia.bungeeperms.utils;

import java.io.File;
import java.io.IOException;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class FileManager {

	public static File folder = new File("plugins/BungeePerms/");
	public static File file = new File("plugins/BungeePerms/config.yml");
	
	public static void saveConfig(Configuration cfg){
		try {
			ConfigurationProvider.getProvider(YamlConfiguration.class).save(cfg, file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void setupFiles(){
		if(!folder.exists()){
			folder.mkdir();
		}
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		Configuration cfg = getConfig();
		
		// Defaults use '&' colour codes, which getConfigString turns into '§'. The %group%,
		// %player%, %name% and %permission% placeholders are kept as literal text here.
		addDefault(cfg, "Messages.Prefix", "&8[&6&lBungeePerms&8] &7");
		addDefault(cfg, "Messages.NotPlayer", "&cOnly players can perform this command");
		addDefault(cfg, "Messages.NoPerm", "&cYou do not have permission for this");
		addDefault(cfg, "Messages.GroupNotFound", "&7The group &e%group% &7could &cnot &7be found");
		addDefault(cfg, "Messages.GroupAlreadyExists", "&7The group %group% &7does &calready &7exist");
		addDefault(cfg, "Messages.GroupCreated", "&7The group %group% &7was &acreated");
		addDefault(cfg, "Messages.GroupDeleted", "&7The group %group% &7was &cdeleted");
		addDefault(cfg, "Messages.GroupSet", "&7The group of the player &e%player% &7was set to &e%group%");
		addDefault(cfg, "Messages.GroupRenamed", "&7The group &e%group% &7was renamed to &e%name%");
		addDefault(cfg, "Messages.PermissionAdded", "&7The permission &e%permission% &7was &aadded &7to the group &e%group%");
		addDefault(cfg, "Messages.PermissionRemoved", "&7The permission &e%permission% &7was &cremoved &7from the group &e%group%");
		
		// Writes the whole loaded configuration back, including keys that already existed, so a
		// first run produces a complete file.
		saveConfig(cfg);
	}
	
	public static Configuration getConfig(){
		try {
			return ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only after a failed load has printed its stack trace; callers then get null.
		return null;
	}
	
	private static void addDefault(Configuration cfg, String path, Object value){
		// Only missing keys are filled, so a prefix the user has changed survives every restart.
		if(!cfg.contains(path)){
			cfg.set(path, value);
		}
	}
	
	public static String getConfigString(String path){
		// Replaces every '&', so "&8[&6" becomes "§8[§6". The file is reloaded on each call.
		return getConfig().getString(path).replace("&", "§");
	}
	
}
