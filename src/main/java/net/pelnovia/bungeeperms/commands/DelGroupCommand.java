/*
 * Deletes a permission group from the proxy's config.yml once the sender is confirmed as a player
 * holding bungeeperms.use and exactly one argument is given. The group key is cleared and the file
 * saved. Then the proxy's configuration adapter and the plugin's permissions are reloaded, so the
 * change takes effect without a restart. A wrong argument count shows the help text, and load or
 * save errors are only printed as a stack trace.
 */
package net.pelnovia.bungeeperms.commands;

import java.io.File;

import net.pelnovia.bungeeperms.main.Main;
import net.pelnovia.bungeeperms.utils.FileManager;
import net.pelnovia.bungeeperms.utils.Utils;
import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class DelGroupCommand extends Command{

	public DelGroupCommand(String name) {
		super(name);
	}

	@Override
	public void execute(CommandSender sender, String[] args) {
		if(sender instanceof ProxiedPlayer){
			ProxiedPlayer p = (ProxiedPlayer)sender;
			if(p.hasPermission("bungeeperms.use")){
				if(args.length == 1){
					try{
				        File file = new File(Main.getPlugin().getProxy().getPluginsFolder().getParentFile(), "config.yml");
				        Configuration cfg = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
				        
				        if (cfg.get("permissions."+args[0]) != null){
				        	String path = "permissions."+args[0];
				        	// Setting the path to null removes the key itself rather than leaving
				        	// an empty list, so a later AddGroupCommand for the same name sees it
				        	// as absent.
				        	cfg.set(path, null);
				        	ConfigurationProvider.getProvider(YamlConfiguration.class).save(cfg, file);
				        	BungeeCord.getInstance().getConfigurationAdapter().load();
				        	Utils.reloadPermissions();
				        	
				        	p.sendMessage(Utils.prefix + FileManager.getConfigString("Messages.GroupDeleted").replace("%group%", args[0]));
				        } else {
				        	p.sendMessage(Utils.prefix + FileManager.getConfigString("Messages.GroupNotFound").replace("%group%", args[0]));
				        }
					}catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					Utils.sendHelp(p);
				}
			}else{
				p.sendMessage(Utils.prefix + FileManager.getConfigString("Messages.NoPerm"));
			}
		}else{
			Utils.sendConsole(FileManager.getConfigString("Messages.NotPlayer"));
		}
	}

}
