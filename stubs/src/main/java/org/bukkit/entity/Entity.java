// Stand-in for the Paper server API (see README): an entity, with its place, state, riders,
// persistent data and scheduler. An entity is valid while the server holds it.
package org.bukkit.entity;

import io.papermc.paper.entity.TeleportFlag;
import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.persistence.PersistentDataContainer;

public class Entity {
    /** Width and height of a type's box, in blocks; other types take 0.6 by 1.8. */
    private static final Map<String, double[]> SIZES = Map.of(
            "wolf", new double[] {0.6, 0.85}, "cat", new double[] {0.6, 0.7},
            "parrot", new double[] {0.5, 0.9}, "horse", new double[] {1.4, 1.6},
            "donkey", new double[] {1.4, 1.5}, "mule", new double[] {1.4, 1.6},
            "llama", new double[] {0.9, 1.87}, "boat", new double[] {1.375, 0.5625},
            "text_display", new double[] {0, 0});

    private final UUID id = UUID.randomUUID();
    private final PersistentDataContainer data = new PersistentDataContainer();
    private final EntityScheduler scheduler = new EntityScheduler(this);
    private final List<Entity> passengers = new ArrayList<>();
    private Location location;
    private Component customName;
    private Entity vehicle;
    private Entity leashHolder;
    private int fireTicks;
    private boolean inWater;
    private boolean inRain;
    private boolean invisible;
    private boolean visibleByDefault = true;
    private boolean persistent = true;
    private boolean invulnerable;

    public UUID getUniqueId() { return id; }

    /** The type's key follows the class: TextDisplay is "text_display". */
    public EntityType getType() {
        return new EntityType(NamespacedKey.minecraft(getClass().getSimpleName()
                .replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase(Locale.ROOT)));
    }

    public double getWidth() { return size()[0]; }
    public double getHeight() { return size()[1]; }

    private double[] size() {
        return SIZES.getOrDefault(getType().getKey().getKey(), new double[] {0.6, 1.8});
    }

    public Component customName() { return customName; }
    public void customName(Component name) { customName = name; }

    /** A copy; a rider is where its vehicle is. */
    public Location getLocation() { return vehicle != null ? vehicle.getLocation() : location.clone(); }
    public World getWorld() { return getLocation().getWorld(); }

    /** As on Paper 1.21 up to 1.21.9: an entity that carries riders stays put. */
    public boolean teleport(Location to) {
        if (!passengers.isEmpty()) return false;
        location = to.clone();
        return true;
    }

    public CompletableFuture<Boolean> teleportAsync(Location to) {
        return CompletableFuture.completedFuture(teleport(to));
    }

    /** With RETAIN_PASSENGERS the riders come along, as they are where their vehicle is. */
    public CompletableFuture<Boolean> teleportAsync(Location to, PlayerTeleportEvent.TeleportCause cause,
            TeleportFlag... flags) {
        if (!Arrays.asList(flags).contains(TeleportFlag.EntityState.RETAIN_PASSENGERS)) return teleportAsync(to);
        location = to.clone();
        return CompletableFuture.completedFuture(true);
    }

    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> found = getWorld().getNearbyEntities(getLocation(), x, y, z);
        found.remove(this);
        return found;
    }

    public int getFireTicks() { return fireTicks; }
    public void setFireTicks(int ticks) { fireTicks = ticks; }
    public boolean isInWater() { return inWater; }
    public void setInWater(boolean inWater) { this.inWater = inWater; }
    public boolean isInRain() { return inRain; }
    public void setInRain(boolean inRain) { this.inRain = inRain; }
    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public boolean isLeashed() { return leashHolder != null; }
    public void setLeashHolder(Entity holder) { leashHolder = holder; }
    public boolean isVisibleByDefault() { return visibleByDefault; }
    public void setVisibleByDefault(boolean visible) { visibleByDefault = visible; }
    public boolean isPersistent() { return persistent; }
    public void setPersistent(boolean persistent) { this.persistent = persistent; }
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }
    public EntityScheduler getScheduler() { return scheduler; }

    public Entity getVehicle() { return vehicle; }
    public List<Entity> getPassengers() { return new ArrayList<>(passengers); }

    /** False when the passenger is this entity or already rides something. */
    public boolean addPassenger(Entity passenger) {
        if (passenger == this || passenger.vehicle != null) return false;
        passenger.location = getLocation();
        passenger.vehicle = this;
        passengers.add(passenger);
        return true;
    }

    public boolean removePassenger(Entity passenger) {
        if (!passengers.remove(passenger)) return false;
        passenger.location = getLocation();
        passenger.vehicle = null;
        return true;
    }

    /** Removed entities and dead living ones are dead; removed ones are no longer valid. */
    public boolean isDead() { return !Bukkit.getServer().entities().contains(this); }
    public boolean isValid() { return !isDead(); }

    /** Leaves the world, dropping its riders and its vehicle. */
    public void remove() {
        Bukkit.getServer().entities().remove(this);
        for (Entity passenger : getPassengers()) removePassenger(passenger);
        if (vehicle != null) vehicle.removePassenger(this);
    }
}
