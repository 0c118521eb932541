/*
 * Adds one permission node to an existing group in the proxy's config.yml, with the node as the
 * first argument and the group as the second. The group's list is read, extended, written back and
 * saved. Only then are the proxy's configuration adapter and the plugin's permissions reloaded,
 * since the adapter reads the saved file. An unknown group gets a GroupNotFound reply and leaves
 * the file unchanged.
 */
package net.pelnovia.bungeeperms.commands;

import java.io.File;
import java.util.List;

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

public class AddPermToGroupCommand extends Command{

	public AddPermToGroupCommand(String name) {
		super(name);
	}

	@Override
	public void execute(CommandSender sender, String[] args) {
		if(sender instanceof ProxiedPlayer){
			ProxiedPlayer p = (ProxiedPlayer)sender;
			if(p.hasPermission("bungeeperms.use")){
				if(args.length == 2){
					try{
				        File file = new File(Main.getPlugin().getProxy().getPluginsFolder().getParentFile(), "config.yml");
				        Configuration cfg = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
				        if (cfg.get("permissions."+args[1]) != null){
				        	List<String> list = cfg.getStringList("permissions."+args[1]);
				        	// A node already in the list is not added twice, but the file is still
				        	// saved and PermissionAdded is still sent, so adding x to a group
				        	// holding [x] leaves [x].
				        	if(!list.contains(args[0])){
				        		list.add(args[0]);
				        	}
				        	cfg.set("permissions."+args[1], list);
				        	ConfigurationProvider.getProvider(YamlConfiguration.class).save(cfg, file);
				        	BungeeCord.getInstance().getConfigurationAdapter().load();
				        	Utils.reloadPermissions();
				        	p.sendMessage(Utils.prefix + FileManager.getConfigString("Messages.PermissionAdded").replace("%group%", args[1]).replace("%permission%", args[0]));
				        } else {
				        	p.sendMessage(Utils.prefix + FileManager.getConfigString("Messages.GroupNotFound").replace("%group%", args[1]));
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
