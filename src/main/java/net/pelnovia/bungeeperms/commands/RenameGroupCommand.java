/*
 * Renames a permission group in the proxy's config.yml by moving its permission list from the
 * first argument's key to the second's. The old list is read before its key is cleared, then
 * written under the new name. The file is saved before the configuration adapter and the plugin's
 * permissions are reloaded. A missing source group yields GroupNotFound, and the GroupRenamed
 * reply fills %group% with the old name and %name% with the new one.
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

public class RenameGroupCommand extends Command {

	public RenameGroupCommand(String name) {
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
				        
				        if (cfg.get("permissions."+args[0]) != null){
				        	String path = "permissions."+args[0];
				        	// The list must be captured before the key is cleared, or there would
				        	// be nothing left to move.
				        	List<String> oldPerms = cfg.getStringList(path);
				        	
				        	/* move the permissions to the new group name */
				        	cfg.set(path, null);
				        	// Any group already under the new name is overwritten, and renaming to
				        	// the same name clears and rewrites the key, so [x, y] stays [x, y].
				        	cfg.set("permissions."+args[1], oldPerms);
				        	
				        	ConfigurationProvider.getProvider(YamlConfiguration.class).save(cfg, file);
				        	BungeeCord.getInstance().getConfigurationAdapter().load();
				        	Utils.reloadPermissions();
				        	
				        	p.sendMessage(Utils.prefix + FileManager.getConfigString("Messages.GroupRenamed").replace("%group%", args[0]).replace("%name%", args[1]));
				        } else {
				        	p.sendMessage(Utils.prefix + FileManager.getConfigString("Messages.GroupNotFound").replace("%group%", args[0]));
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
