/*
 * Handles a player command that creates a permission group in the proxy's own config.yml, which
 * sits beside the plugins folder. The sender must be a player with bungeeperms.use and must give
 * exactly one argument. A new permissions list is written under the group name only if none
 * exists. The file is then saved, and the proxy's configuration adapter and the plugin's
 * permissions are reloaded in that order. Reply texts come from FileManager with %group% filled
 * in, and any exception is only printed, so the player gets no reply in that case.
 */
package net.pelnovia.bungeeperms.commands;

import java.io.File;
import java.util.ArrayList;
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

public class AddGroupCommand extends Command{

	public AddGroupCommand(String name) {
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
				        
				        // Configuration paths split on dots, so a name like a.b lands in a nested
				        // section, and a missing key gives null here.
				        if (cfg.get("permissions."+args[0]) == null){
				        	List<String> list = new ArrayList<String>();
				        	list.add("bungeecord.command.server");
				        	cfg.set("permissions."+args[0], list);
				        	ConfigurationProvider.getProvider(YamlConfiguration.class).save(cfg, file);
				        	BungeeCord.getInstance().getConfigurationAdapter().load();
				        	Utils.reloadPermissions();
				        	p.sendMessage(Utils.prefix + FileManager.getConfigString("Messages.GroupCreated").replace("%group%", args[0]));
				        } else {
				        	p.sendMessage(Utils.prefix + FileManager.getConfigString("Messages.GroupAlreadyExists").replace("%group%", args[0]));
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
