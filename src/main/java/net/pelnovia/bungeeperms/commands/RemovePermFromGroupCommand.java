/*
 * Removes one permission node, given first, from a group, given second, in the proxy's config.yml.
 * It keeps the same load, change, save and reload order as the other group commands. The save has
 * to come before the adapter reload, which rereads the file. A missing group is reported with
 * GroupNotFound and nothing is written.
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

public class RemovePermFromGroupCommand extends Command{

	public RemovePermFromGroupCommand(String name) {
		super(name);
	}

	@Override
	public void execute(CommandSender sender, String[] args) {
		if (sender instanceof ProxiedPlayer) {
			ProxiedPlayer p = (ProxiedPlayer) sender;
			if (p.hasPermission("bungeeperms.use")) {
				if (args.length == 2) {
					try {
						File file = new File(Main.getPlugin().getProxy().getPluginsFolder().getParentFile(), "config.yml");
						Configuration cfg = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
						if (cfg.get("permissions." + args[1]) != null) {
							List<String> list = cfg.getStringList("permissions." + args[1]);
							// A node that is not in the list is skipped silently, but the list is
							// still saved back and PermissionRemoved is still sent, so removing y
							// from [x] leaves [x] and reports success.
							if (list.contains(args[0])) { 
								// List.remove with a String argument removes only the first equal
								// entry, so a duplicate left by hand editing would remain.
								list.remove(args[0]);
							}
							cfg.set("permissions." + args[1], list);
							ConfigurationProvider.getProvider(YamlConfiguration.class).save(cfg, file);
							BungeeCord.getInstance().getConfigurationAdapter().load();
							Utils.reloadPermissions();
							p.sendMessage(Utils.prefix + FileManager.getConfigString("Messages.PermissionRemoved").replace("%group%", args[1]).replace("%permission%", args[0]));
						} else {
							p.sendMessage(Utils.prefix + FileManager.getConfigString("Messages.GroupNotFound").replace("%group%", args[1]));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Utils.sendHelp(p);
				}
			} else {
				p.sendMessage(Utils.prefix + FileManager.getConfigString("Messages.NoPerm"));
			}
		} else {
			Utils.sendConsole(FileManager.getConfigString("Messages.NotPlayer"));
		}
	}

}
