// Stand-in for the Paper server API (see README): static access to the one running server.
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() { return server; }
    static void setServer(Server running) { server = running; }
    public static Collection<Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static AsyncScheduler getAsyncScheduler() { return server.getAsyncScheduler(); }
    public static List<World> getWorlds() { return server.getWorlds(); }
    public static World getWorld(String name) { return server.getWorld(name); }
    public static Player getPlayer(UUID id) { return server.getPlayer(id); }

    /** One thread ticks the whole stand-in server, so it owns every region. */
    public static boolean isOwnedByCurrentRegion(Entity entity) { return server.isTickThread(); }
}
