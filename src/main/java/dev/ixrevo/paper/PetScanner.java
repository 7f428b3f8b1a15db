package dev.ixrevo.paper;

import dev.ixrevo.core.platform.OwnerView;
import dev.ixrevo.core.thought.ThoughtDirector;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * Keeps a repeating task per online player that finds that player's pets around them
 * and asks the engine to evaluate each one on the pet's own scheduler.
 */
final class PetScanner {

    /** Ticks between scans of one player. */
    private static final long PERIOD_TICKS = 40L;
    /**
     * Half-size of the search box: 32 blocks each way on every axis.
     */
    private static final double RADIUS = 32.0;

    private final IxreVoPlugin plugin;
    private final Map<UUID, ScheduledTask>
        tasks = new ConcurrentHashMap<>();

    PetScanner(IxreVoPlugin plugin) {
        this.plugin = plugin;
    }

    void startAll() {
        for (Player player : Bukkit.getOnlinePlayers()) start(player);
    }

    void start(Player player) {
        stop(player.getUniqueId());
        // Randomised first run so players' scans don't all land on the same tick.
        long first = 20 + ThreadLocalRandom.current().nextInt(40);
        var task = player.getScheduler().runAtFixedRate(plugin, scheduled -> scan(player),
            () -> tasks.remove(player.getUniqueId()), first, PERIOD_TICKS);
        // runAtFixedRate returns null once the player is retired. Then nothing is tracked.
        if (task != null) tasks.put(player.getUniqueId(), task);
    }

    /**
     * Make sure `player` has a scan task, creating one if theirs is missing or cancelled.
     */
    void ensure(Player player) {
        var task = tasks.get(player.getUniqueId());
        if (task == null || task.isCancelled()) start(player);
    }

    void stop(UUID player) {
        var task = tasks.remove(player);
        if (task != null) task.cancel();
    }

    void stopAll() {
        // This iterates over a copy because stop() removes entries from the map.
        for (UUID id : new ArrayList<>(tasks.keySet())) stop(id);
    }

    private void scan(Player player) {
        // Offline, dead and spectating players, and disabled worlds, get no scan.
        if (!player.isOnline() || player.isDead()
                || player.getGameMode() == GameMode.SPECTATOR
                || plugin.settings().worldDisabled(player.getWorld().getName())) return;

        UUID owner = player.getUniqueId();
        List<PaperPet> mine = new ArrayList<>();
        for (Entity entity : player.getNearbyEntities(RADIUS, RADIUS, RADIUS)) {
            PaperPet pet = PaperPet.of(plugin, entity);
            if (pet == null || !owner.equals(pet.ownerId())
                    || !plugin.settings().speciesEnabled(pet.species())) continue;
            mine.add(pet);
        }
        if (mine.isEmpty()) return;

        OwnerView ownerView = PaperPet.owner(player);
        // The same list of nearby pets is shared by every evaluation in this scan.
        List<ThoughtDirector.Friend> crowd =
            new ArrayList<>(mine.size());
        for (PaperPet pet : mine) crowd.add(ThoughtDirector.Friend.of(pet));

        for (PaperPet pet : mine) {
            // Each evaluation runs on the pet's own scheduler, which can differ from the player's.
            // If the pet is gone, the null retired callback means nothing runs.
            pet.entity().getScheduler().run(plugin, scheduled ->
                plugin.director().evaluate(pet, ownerView, crowd), null);
        }
    }
}
