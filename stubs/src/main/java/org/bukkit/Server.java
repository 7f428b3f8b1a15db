// Stand-in for the Paper server API (see README): the server itself, in memory. It loads plugins
// from their plugin.yml, joins players, dispatches events and commands, and ticks the entity
// schedulers; there is no terrain, physics, AI or network.
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import net.kyori.adventure.text.Component;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class Server {
    private final Path pluginsFolder;
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private final List<Player> players = new CopyOnWriteArrayList<>();
    private final List<ScheduledTask> tasks = new CopyOnWriteArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final AsyncScheduler asyncScheduler = new AsyncScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private volatile Thread tickThread = Thread.currentThread();
    private long currentTick;

    /** Becomes the server that {@link Bukkit} answers for; plugins keep data under pluginsFolder. */
    public Server(Path pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        Bukkit.setServer(this);
    }

    public World createWorld(String name, World.Environment environment) {
        return worlds.computeIfAbsent(name, n -> new World(this, n, environment));
    }

    public List<World> getWorlds() { return new ArrayList<>(worlds.values()); }
    public World getWorld(String name) { return worlds.get(name); }
    /** Every entity in every world; an entity not in it has been removed. */
    public List<Entity> entities() { return entities; }
    public List<Player> getOnlinePlayers() { return List.copyOf(players); }
    public PluginManager getPluginManager() { return pluginManager; }
    public AsyncScheduler getAsyncScheduler() { return asyncScheduler; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public boolean isTickThread() { return Thread.currentThread() == tickThread; }
    public long currentTick() { return currentTick; }
    public void schedule(ScheduledTask task) { tasks.add(task); }
    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }
    /** The plugin.yml default of a permission: true, false, op or not op; undeclared ones are op. */
    public String permissionDefault(String permission) { return permissionDefaults.getOrDefault(permission, "op"); }

    public Player getPlayer(UUID id) {
        for (Player player : players) {
            if (player.getUniqueId().equals(id)) return player;
        }
        return null;
    }

    /** The player comes online at the location (again, keeping their data, after a quit). */
    public void join(Player player, Location at) {
        player.teleport(at);
        entities.add(player);
        players.add(player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player);
        entities.remove(player);
    }

    /** Loads a plugin jar or classes folder the way the server does: plugin.yml, main class, onEnable. */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(Path file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toUri().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main"))
                .getDeclaredConstructor().newInstance();
        plugin.init(this, name, pluginsFolder.resolve(name).toFile(), loader);
        for (String command : ((Map<String, Object>) description.getOrDefault("commands", Map.of())).keySet()) {
            commands.put(command.toLowerCase(Locale.ROOT), new PluginCommand(command, plugin));
        }
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of())).forEach(
                (permission, info) -> permissionDefaults.put(permission, String.valueOf(info.getOrDefault("default", "op"))));
        plugins.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    /** Disables every plugin and stops the async timer. */
    public void stop() {
        for (JavaPlugin plugin : plugins) plugin.onDisable();
        plugins.clear();
        asyncScheduler.shutdown();
    }

    /** Runs a command line ("/ixrevo info") as the sender typed it. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.replaceFirst("^/", "").trim().split(" +");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** What the client offers for a partly typed line; after a space the last word is empty. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        return command == null ? List.of()
                : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Advances every world's clock and runs what is due on the entity schedulers, tick by tick. */
    public void tick(int ticks) {
        tickThread = Thread.currentThread();
        for (int i = 0; i < ticks; i++) {
            currentTick++;
            worlds.values().forEach(World::tick);
            for (ScheduledTask task : tasks) {
                if (task.tick(currentTick)) tasks.remove(task);
            }
        }
    }
}
