/*
 * Runs the plugin on Paper and acts as the core engine's Platform. onEnable builds the keys, data
 * files, thought director, event bridge, bubble renderer and scanner in that order, then registers
 * the listener and command. It then clears leftover bubble displays, restores each online player's
 * hidden flag from their persistent data and starts the per-player scans. The core reaches the
 * server only through the Platform methods here, which cast its PetView back to PaperPet and hand
 * bubble state to BubbleRenderer. A ten-minute async task asks the director to purge stale per-pet
 * records until onDisable cancels it.
 */
package dev.ixrevo.paper;

import dev.ixrevo.core.Trigger;
import dev.ixrevo.core.bubble.Bubble;
import dev.ixrevo.core.command.Commands;
import dev.ixrevo.core.config.DataFiles;
import dev.ixrevo.core.config.LangStore;
import dev.ixrevo.core.config.Settings;
import dev.ixrevo.core.platform.OwnerView;
import dev.ixrevo.core.platform.PetView;
import dev.ixrevo.core.platform.Platform;
import dev.ixrevo.core.thought.PetEvents;
import dev.ixrevo.core.thought.ThoughtDirector;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Gives tamed pets thoughts shown in a bubble above them.
 *
 * This class wires the shared core (dev.ixrevo.core — thoughts, bubble timing,
 * personality, phrase banks) to Paper's API. Everything platform-specific (entities,
 * bubbles, events) lives in this package.
 */
public final class IxreVoPlugin extends JavaPlugin implements Platform {

    /**
     * Ids of players whose persistent data carries the hidden key. It is filled on enable and on
     * join, cleared on quit, and read through isHidden. It is a concurrent set, so handlers and
     * scheduled tasks on different threads can update it.
     */
    private final Set<UUID> hiddenPlayers =
        ConcurrentHashMap.newKeySet();

    private PaperPet.Keys keys;
    private DataFiles files;
    private ThoughtDirector director;
    private PetEvents events;
    private BubbleRenderer bubbles;
    private PetScanner scanner;
    private ScheduledTask purgeTask;

    @Override
    public void onEnable() {
        // Keys are built first because removeOrphanBubbles and the hidden-flag lookup below read
        // keys.bubble and keys.hidden.
        keys = new PaperPet.Keys(this);
        // The last argument sends any warning DataFiles reports to the plugin logger.
        files = new DataFiles(getDataFolder().toPath(), getClassLoader(), message -> getLogger().warning(message));
        director = new ThoughtDirector(this);
        // PetEvents, and Commands further down, both take the director, so it must exist before
        // them.
        events = new PetEvents(this, director);
        bubbles = new BubbleRenderer(this);
        scanner = new PetScanner(this);

        getServer().getPluginManager().registerEvents(new PetListener(this), this);

        PaperCommand command = new PaperCommand(this, new Commands(this, director));
        // getCommand returns null when the descriptor does not declare the command, and then no
        // executor is set.
        PluginCommand main = getCommand("ixrevo");
        if (main != null) {
            main.setExecutor(command);
            main.setTabCompleter(command);
        }

        removeOrphanBubbles();
        for (Player player : Bukkit.getOnlinePlayers()) {     // players already online, e.g. after a reload
            // Only the presence of the byte key marks a player hidden; the stored value itself is
            // never read.
            setHidden(player.getUniqueId(), player.getPersistentDataContainer()
                .has(keys.hidden, PersistentDataType.BYTE));
        }
        scanner.startAll();   // every online player gets their own scan task
        // Periodic sweep of stale per-pet records.
        purgeTask = Bukkit.getAsyncScheduler()
            .runAtFixedRate(this, task -> director.purge(), 10, 10, TimeUnit.MINUTES);
    }

    @Override
    public void onDisable() {
        // The null checks let this run even if onEnable stopped before these fields were set.
        if (purgeTask != null) purgeTask.cancel();
        if (scanner != null) scanner.stopAll();
        if (bubbles != null) bubbles.clear();
    }

    // Removes bubble displays left in already loaded worlds; later chunks are cleaned on entity load.
    private void removeOrphanBubbles() {
        try {
            int removed = 0;
            for (World world : Bukkit.getWorlds()) {
                for (TextDisplay display : world.getEntitiesByClass(TextDisplay.class)) {
                    // Only text displays tagged with the bubble key are removed; any other text
                    // display is left alone.
                    if (display.getPersistentDataContainer()
                            .has(keys.bubble, PersistentDataType.BYTE)) {
                        display.remove();
                        removed++;
                    }
                }
            }
            // Logs only when at least one display was removed.
            if (removed > 0) getLogger().info("Removed " + removed + " leftover thought bubble(s).");
        } catch (RuntimeException | LinkageError e) {
            // Best effort only; failures here are ignored.
        }
    }

    // ============================================================ Platform

    @Override public Settings settings() { return files.settings(); }
    @Override public LangStore lang() { return files.lang(); }
    @Override public void log(String message) { getLogger().info(message); }

    /**
     * Rereads the files, then drops all bubbles and the director's state and restarts every scan,
     * so nothing shown or timed under the old settings carries over. Each restarted scan gets a
     * fresh random first delay from PetScanner.start.
     */
    @Override
    public void reload() {
        files.reload();
        bubbles.clear();
        director.reset();
        scanner.stopAll();   // restart every player's scan
        scanner.startAll();
    }

    /**
     * Both queries are answered from the renderer's own bookkeeping of the bubbles it is showing.
     */
    @Override public Trigger.Tier bubbleTier(UUID petId) { return bubbles.tierOf(petId); }
    @Override public int bubbleCount(UUID ownerId) { return bubbles.countFor(ownerId); }

    @Override
    public void showBubble(PetView pet, OwnerView owner,
                           Bubble bubble) {
        // The cast assumes the core passes back a PaperPet, as every pet this package hands it is
        // one. The species supplies the rideable flag and the vertical gap, and PaperText builds
        // the displayed text from the bubble.
        bubbles.show(((PaperPet) pet).entity(), pet.species().rideable(),
            pet.species().bubbleGap(), owner.id(), bubble, PaperText.bubble(bubble));
    }

    @Override public void removeBubble(UUID petId) { bubbles.remove(petId); }

    /**
     * Runs the action on the pet's own entity scheduler, so it follows the entity between regions.
     * Paper needs a delay of at least one tick, hence the clamp: ticks 0 or -5 both run after 1
     * tick. The null retired callback means the action is dropped if the entity goes away first.
     */
    @Override
    public void later(PetView pet, int ticks, Runnable action) {
        ((PaperPet) pet).entity().getScheduler()
            .runDelayed(this, task -> action.run(), null, Math.max(1, ticks));
    }

    /**
     * Searches a box, not a sphere, reaching radius blocks each way from the point in the owner's
     * world, and keeps only that owner's pets. An unknown world id gives an empty list.
     */
    @Override
    public List<PetView> petsNear(
            OwnerView owner, double x, double y, double z, double radius) {
        List<PetView> found = new ArrayList<>();
        World world = Bukkit.getWorld(owner.worldId());
        if (world == null) return found;
        for (Entity entity :
                world.getNearbyEntities(new Location(world, x, y, z), radius, radius, radius)) {
            PaperPet pet = PaperPet.of(this, entity);
            // owner.id() is the receiver, so a pet with a null owner id is just skipped.
            if (pet != null && owner.id().equals(pet.ownerId())) found.add(pet);
        }
        return found;
    }

    // ============================================================ wiring accessors

    PaperPet.Keys keys() { return keys; }
    ThoughtDirector director() { return director; }
    PetEvents events() { return events; }
    PetScanner scanner() { return scanner; }
    Set<UUID> hiddenPlayers() { return hiddenPlayers; }
    boolean isHidden(UUID playerId) { return hiddenPlayers.contains(playerId); }
    /**
     * Adds or removes the id so the set always matches the last flag given for that player.
     */
    void setHidden(UUID playerId, boolean hidden) {
        if (hidden) hiddenPlayers.add(playerId); else hiddenPlayers.remove(playerId);
    }
}
