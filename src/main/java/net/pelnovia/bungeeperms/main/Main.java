/*
 * Entry point of the proxy plugin. On enable it stores its own instance for static access, makes
 * sure the config file exists with default messages, loads the message prefix, registers the six
 * group and permission commands with the proxy, and logs the state change to the console. The
 * order matters: the config must exist before the prefix is read, and the prefix must be set
 * before any console message is sent.
 */
package net.pelnovia.bungeeperms.main;

import net.pelnovia.bungeeperms.commands.AddGroupCommand;
import net.pelnovia.bungeeperms.commands.AddPermToGroupCommand;
import net.pelnovia.bungeeperms.commands.DelGroupCommand;
import net.pelnovia.bungeeperms.commands.RemovePermFromGroupCommand;
import net.pelnovia.bungeeperms.commands.RenameGroupCommand;
import net.pelnovia.bungeeperms.commands.SetUserGroupCommand;
import net.pelnovia.bungeeperms.utils.FileManager;
import net.pelnovia.bungeeperms.utils.Utils;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;

public class Main extends Plugin {
	
	/**
	 * Holds the instance set in onEnable, so getPlugin returns null until the proxy has enabled
	 * the plugin.
	 */
	private static Main plugin;
	
	public static Main getPlugin(){
		return plugin;
	}
	
	@Override
	public void onEnable() {
		plugin = this;
		// Runs before the prefix lookup because that lookup reads the config file this call
		// creates and fills with defaults.
		FileManager.setupFiles();
		
		// Set before the first sendConsole call, since Utils concatenates this field into every
		// message and an unset field would print as "null".
		Utils.prefix = FileManager.getConfigString("Messages.Prefix");
		
		// Each command is registered under this plugin with the given label as its name.
		ProxyServer.getInstance().getPluginManager().registerCommand(this, new AddGroupCommand("addgroup"));
		ProxyServer.getInstance().getPluginManager().registerCommand(this, new DelGroupCommand("delgroup"));
		ProxyServer.getInstance().getPluginManager().registerCommand(this, new AddPermToGroupCommand("addpermtogroup"));
		ProxyServer.getInstance().getPluginManager().registerCommand(this, new RemovePermFromGroupCommand("removepermfromgroup"));
		ProxyServer.getInstance().getPluginManager().registerCommand(this, new RenameGroupCommand("renamegroup"));
		ProxyServer.getInstance().getPluginManager().registerCommand(this, new SetUserGroupCommand("setusergroup"));
		
		Utils.sendConsole("§7The plugin has been§8: §aENABLED");
	}
	
	@Override
	public void onDisable() {
		Utils.sendConsole("§7The plugin has been§8: §cDISABLED");
	}
	
}
