/*
 * Integration tests that start the proxy once, with a freshly rebuilt plugins folder and the
 * packaged plug-in. They drive it through typed lines, then check the printed replies and the
 * groups and permissions the plug-in writes to config.yml. All tests share one proxy, one captured
 * output stream and one config.yml, so changes made by one test stay for the next, and most tests
 * use group names no other test touches. The stop test carries the highest order so it runs after
 * every unannotated test, because lines typed after it would reach disabled plug-ins.
 */
package net.pelnovia.bungeeperms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

/**
 * Runs the packaged plug-in in the proxy stand-in, in target/run, with the sample config.yml of
 * stubs/: alice may use the commands, every other player is in the default group.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SecurityIT {

	/**
	 * Colour-coded start of every plug-in reply; assertions put it in front of the expected text.
	 */
	private static final String PREFIX = "§8[§6§lBungeePerms§8] §7";
	/**
	 * Receives all standard output once start redirects System.out, so it holds both player and
	 * console replies.
	 */
	private static final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private static BungeeCord proxy;
	private static String startOutput;

	@BeforeAll
	static void start() throws IOException {
		// Paths in reverse order put each child before its parent directory, so every directory is
		// already empty when File.delete reaches it.
		if (Files.exists(Path.of("plugins"))) {
			try (Stream<Path> files = Files.walk(Path.of("plugins"))) {
				files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
		Files.createDirectories(Path.of("plugins/BungeePerms"));
		// Seeds only NoPerm, so the first test can check that enabling keeps this value while
		// filling in the other messages.
		Files.writeString(Path.of("plugins/BungeePerms/config.yml"), "Messages:\n  NoPerm: '&cNope'\n");
		// No replace option is needed here, because the plugins tree was just cleared.
		Files.copy(Path.of(System.getProperty("plugin.jar")), Path.of("plugins/security.jar"));
		// Overwriting config.yml makes every run start from the sample groups rather than from
		// changes left by an earlier run.
		Files.copy(Path.of(System.getProperty("basedir"), "stubs/config.yml"), Path.of("config.yml"), StandardCopyOption.REPLACE_EXISTING);
		// Redirecting before start lets the enable announcement be captured.
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		proxy = BungeeCord.start();
		// Snapshot taken now, because each later type call clears the shared buffer.
		startOutput = out.toString(StandardCharsets.UTF_8);
	}

	/**
	 * Clears the buffer first, so the result holds only this line's replies; player replies arrive
	 * with a "[name] " prefix.
	 */
	private static String type(String line) {
		out.reset();
		proxy.type(line);
		return out.toString(StandardCharsets.UTF_8);
	}

	private static Configuration load(String file) throws IOException {
		return ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(file));
	}

	private static List<?> nodes(String group) throws IOException {
		// A null default lets a deleted group read as null, while an emptied group reads as an
		// empty list.
		return load("config.yml").getList("permissions." + group, null);
	}

	@Test
	void enableWritesMissingMessagesAndAnnouncesItself() throws IOException {
		Configuration messages = load("plugins/BungeePerms/config.yml").getSection("Messages");
		assertEquals(11, messages.getKeys().size());
		assertEquals("&cNope", messages.getString("NoPerm"));
		assertTrue(startOutput.contains(PREFIX + "§7The plugin has been§8: §aENABLED"), startOutput);
	}

	@Test
	void addGroupCreatesItWithTheServerNode() throws IOException {
		assertEquals("[alice] " + PREFIX + "§7The group vip §7was §acreated\n", type("alice /addgroup vip"));
		assertEquals(List.of("bungeecord.command.server"), nodes("vip"));
	}

	@Test
	void delGroupRemovesIt() throws IOException {
		type("alice /addgroup temp");
		assertTrue(type("alice /delgroup temp").contains("The group temp §7was §cdeleted"));
		assertNull(nodes("temp"));
	}

	@Test
	void addPermToGroupAddsTheNodeOnce() throws IOException {
		type("alice /addgroup once");
		type("alice /addpermtogroup test.node once");
		// The second identical add must not append a duplicate node.
		type("alice /addpermtogroup test.node once");
		assertEquals(List.of("bungeecord.command.server", "test.node"), nodes("once"));
	}

	@Test
	void removePermFromGroupKeepsTheGroup() throws IOException {
		type("alice /addgroup shrink");
		type("alice /removepermfromgroup bungeecord.command.server shrink");
		// The group stays in the file with an empty node list rather than disappearing.
		assertEquals(List.of(), nodes("shrink"));
	}

	@Test
	void renameGroupMovesTheNodes() throws IOException {
		type("alice /addgroup old");
		type("alice /addpermtogroup old.node old");
		type("alice /renamegroup old new");
		assertEquals(List.of("bungeecord.command.server", "old.node"), nodes("new"));
		assertNull(nodes("old"));
	}

	@Test
	void setUserGroupReplacesThePlayersGroups() throws IOException {
		type("alice /setusergroup bob default");
		type("alice /addgroup member");
		// Running setusergroup twice shows that the second call replaces bob's groups instead of
		// adding to them.
		type("alice /setusergroup bob member");
		assertEquals(List.of("member"), load("config.yml").getList("groups.bob", null));
	}

	@Test
	void everyChangeReappliesOnlinePlayersPermissions() {
		// Carol's first line makes her join with the default group's nodes, and a later change
		// must update her live permissions.
		type("carol /addgroup joined");
		ProxiedPlayer carol = proxy.getPlayer("carol");
		type("alice /addpermtogroup new.node default");
		assertTrue(carol.hasPermission("new.node"));
		type("alice /removepermfromgroup new.node default");
		assertFalse(carol.hasPermission("new.node"));
		// After the removal her set must match exactly, showing the node was taken away and
		// nothing else was lost.
		assertEquals(Set.of("bungeecord.command.server", "bungeecord.command.list"), Set.copyOf(carol.getPermissions()));
	}

	@Test
	void onlyPlayersWithThePermissionChangeTheFile() throws IOException {
		// A line with no name and slash is typed at the console, which is refused.
		assertEquals(PREFIX + "§cOnly players can perform this command\n", type("addgroup console"));
		String before = Files.readString(Path.of("config.yml"));
		// Dave has no permission, so the seeded NoPerm text is shown and the file must stay byte
		// for byte the same.
		assertEquals("[dave] " + PREFIX + "§cNope\n", type("dave /addgroup dave"));
		assertEquals(before, Files.readString(Path.of("config.yml")));
	}

	@Test
	void wrongArgumentCountShowsTheHelp() {
		assertTrue(type("alice /addpermtogroup only.node").contains("§7/addpermtogroup [Permission] [group]"));
	}

	@Test
	void groupsAreCheckedBeforeAnyChange() {
		String notFound = "The group §enone §7could §cnot §7be found";
		// Each command names a missing group; the line is passed as the assertion message to
		// identify which one failed.
		for (String line : List.of("delgroup none", "addpermtogroup x none", "removepermfromgroup x none", "renamegroup none other", "setusergroup bob none")) {
			assertTrue(type("alice /" + line).contains(notFound), line);
		}
		assertTrue(type("alice /addgroup default").contains("The group default §7does §calready §7exist"));
	}

	@Test
	@Order(Integer.MAX_VALUE)
	void stoppingDisablesThePlugin() {
		// Clearing first leaves only the disable output to check.
		out.reset();
		proxy.stop();
		assertTrue(out.toString(StandardCharsets.UTF_8).contains(PREFIX + "§7The plugin has been§8: §cDISABLED"));
	}
}
