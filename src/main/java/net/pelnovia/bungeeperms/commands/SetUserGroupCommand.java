/*
 * Assigns a player, named by the first argument, to a group, named by the second, by writing the
 * groups section of the proxy's config.yml. The group must already exist under permissions. The
 * player is not looked up, so any name is accepted, online or not. After saving, the configuration
 * adapter and the plugin's permissions are reloaded.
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

public class SetUserGroupCommand extends Command{

	public SetUserGroupCommand(String name) {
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
				        if(cfg.get("permissions."+args[1]) != null){
				        	// The entry is always a fresh one-element list, so earlier groups for
				        	// that player are replaced rather than added to: a player in [admin,
				        	// mod] set to vip ends up in [vip].
				        	List<String> list = new ArrayList<String>();
				        	list.add(args[1]);
				        	cfg.set("groups."+args[0], list);
				        	ConfigurationProvider.getProvider(YamlConfiguration.class).save(cfg, file);
				        	BungeeCord.getInstance().getConfigurationAdapter().load();
				        	Utils.reloadPermissions();
				        	p.sendMessage(Utils.prefix + FileManager.getConfigString("Messages.GroupSet").replace("%group%", args[1]).replace("%player%", args[0]));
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
