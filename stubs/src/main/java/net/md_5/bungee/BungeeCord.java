package net.md_5.bungee;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ListenerInfo;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

/**
 * A plain stand-in for the proxy program, which no registry serves. It does the host's part and no
 * more: it loads and enables the jars in plugins/ of the working directory, reads typed lines from
 * standard input ("NAME /command args" is typed by player NAME, who joins with his first line; any
 * other line is typed at the console), prints what players and the console are told, and disables
 * the plug-ins at the end of input. There is no network: players exist only as typed names.
 */
public class BungeeCord extends ProxyServer {

	private final Logger logger = Logger.getLogger("BungeeCord");
	private final PluginManager pluginManager = new PluginManager(this);
	private final File pluginsFolder = new File("plugins");
	private final Map<String, ProxiedPlayer> players = new LinkedHashMap<String, ProxiedPlayer>();
	private final CommandSender console = sender(CommandSender.class, "CONSOLE");

	/**
	 * Groups and permissions come from the proxy's config.yml beside the plugins folder, read again
	 * on each load.
	 */
	private final ConfigurationAdapter configurationAdapter = new ConfigurationAdapter() {
		private Configuration config;

		@Override
		public void load() {
			try {
				config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File("config.yml"));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}

		@Override
		public Collection<String> getGroups(String player) {
			List<String> groups = config.getStringList("groups." + player);
			return groups.isEmpty() ? List.of("default") : groups;
		}

		@Override
		public Collection<String> getPermissions(String group) {
			return config.getStringList("permissions." + group);
		}

		@Override public int getInt(String path, int def) { return config.getInt(path, def); }
		@Override public String getString(String path, String def) { return config.getString(path, def); }
		@Override public boolean getBoolean(String path, boolean def) { return config.getBoolean(path, def); }
		@Override public Collection<?> getList(String path, Collection<?> def) { return config.get(path, def); }
		@Override public Map<String, ServerInfo> getServers() { return Map.of(); }
		@Override public Collection<ListenerInfo> getListeners() { return List.of(); }
	};

	public static BungeeCord getInstance() {
		return (BungeeCord) ProxyServer.getInstance();
	}

	public static void main(String[] args) throws IOException {
		BungeeCord proxy = start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			proxy.type(line);
		}
		proxy.stop();
	}

	/**
	 * Makes a new proxy the ProxyServer instance, then loads and enables the plug-ins in plugins/.
	 */
	public static BungeeCord start() {
		BungeeCord proxy = new BungeeCord();
		ProxyServer.setInstance(proxy);
		proxy.configurationAdapter.load();
		proxy.pluginManager.detectPlugins(proxy.pluginsFolder);
		proxy.pluginManager.loadPlugins();
		proxy.pluginManager.enablePlugins();
		return proxy;
	}

	/**
	 * Runs one typed line: "NAME /command args" as player NAME, any other line at the console.
	 */
	public void type(String line) {
		String[] words = line.split(" ", 2);
		CommandSender sender = console;
		String command = line;
		if (words.length == 2 && words[1].startsWith("/")) {
			sender = players.computeIfAbsent(words[0], this::join);
			command = words[1].substring(1);
		}
		if (!pluginManager.dispatchCommand(sender, command)) {
			System.out.println("Unknown command: " + line);
		}
	}

	/**
	 * A joining player gets every node of each of his groups, as the proxy gives them at login.
	 */
	private ProxiedPlayer join(String name) {
		ProxiedPlayer player = sender(ProxiedPlayer.class, name);
		for (String group : configurationAdapter.getGroups(name)) {
			for (String permission : configurationAdapter.getPermissions(group)) {
				player.setPermission(permission, true);
			}
		}
		return player;
	}

	/**
	 * A player or the console. It answers the members that plug-ins call here and refuses others.
	 */
	private static <T extends CommandSender> T sender(Class<T> type, String name) {
		Set<String> permissions = new HashSet<String>();
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (self, method, args) -> {
			switch (method.getName()) {
			case "getName":
				return name;
			case "sendMessage":
				System.out.println(type == ProxiedPlayer.class ? "[" + name + "] " + args[0] : args[0]);
				return null;
			case "hasPermission":
				return permissions.contains(args[0]);
			case "setPermission":
				if ((Boolean) args[1]) {
					permissions.add((String) args[0]);
				} else {
					permissions.remove(args[0]);
				}
				return null;
			case "getPermissions":
				return permissions;
			default:
				throw new UnsupportedOperationException(method.getName());
			}
		}));
	}

	@Override
	public void stop() {
		for (Plugin plugin : pluginManager.getPlugins()) {
			plugin.onDisable();
		}
	}

	@Override public void stop(String reason) { stop(); }
	@Override public Collection<ProxiedPlayer> getPlayers() { return players.values(); }
	@Override public ConfigurationAdapter getConfigurationAdapter() { return configurationAdapter; }
	@Override public CommandSender getConsole() { return console; }
	@Override public File getPluginsFolder() { return pluginsFolder; }
	@Override public PluginManager getPluginManager() { return pluginManager; }
	@Override public Logger getLogger() { return logger; }
	@Override public Collection<String> getDisabledCommands() { return List.of(); }
	/** Answers only isLogCommands, with false. */
	@Override public ProxyConfig getConfig() { return (ProxyConfig) Proxy.newProxyInstance(ProxyConfig.class.getClassLoader(), new Class<?>[] { ProxyConfig.class }, (self, method, args) -> false); }
	@Override public String getName() { return "BungeeCord"; }
	@Override public String getVersion() { return "stand-in"; }
	@Override public String getTranslation(String name, Object... args) { return name; }
	@Override public ProxiedPlayer getPlayer(String name) { return players.get(name); }
	@Override public ProxiedPlayer getPlayer(UUID uuid) { return null; }
	@Override public Map<String, ServerInfo> getServers() { return Map.of(); }
	@Override public ServerInfo getServerInfo(String name) { return null; }
	@Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { }
	@Override public ReconnectHandler getReconnectHandler() { return null; }
	@Override public void setReconnectHandler(ReconnectHandler handler) { }
	@Override public void registerChannel(String channel) { }
	@Override public void unregisterChannel(String channel) { }
	@Override public Collection<String> getChannels() { return List.of(); }
	@Override public String getGameVersion() { return ""; }
	@Override public int getProtocolVersion() { return 0; }
	@Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { return null; }
	@Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { return null; }
	@Override public TaskScheduler getScheduler() { return null; }
	@Override public int getOnlineCount() { return players.size(); }
	@Override public void broadcast(String message) { }
	@Override public void broadcast(BaseComponent... message) { }
	@Override public void broadcast(BaseComponent message) { }
	@Override public Collection<ProxiedPlayer> matchPlayer(String name) { return List.of(); }
	@Override public Title createTitle() { return null; }
	@Override public Unsafe unsafe() { return null; }
}
