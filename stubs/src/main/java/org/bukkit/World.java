// Stand-in for the Paper server API (see README): a world with its clock, weather, blocks and
// entities. Particles and sounds are recorded in effects().
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import org.bukkit.entity.Entity;

/**
 * Particles and sounds are kept only by type in effects(), and where, how many and how loud are
 * ignored, so no player sees or hears anything, unlike Bukkit, which sends them to nearby clients.
 */
public final class World {
    public enum Environment { NORMAL, NETHER, THE_END }

    private final Server server;
    private final String name;
    private final Environment environment;
    private final Map<List<Integer>, Material> blocks = new HashMap<>();
    private final List<Object> effects = new ArrayList<>();
    private long fullTime;
    private boolean storm;
    private boolean thundering;
    private int skyLight = 15;
    private double temperature = 0.8;

    World(Server server, String name, Environment environment) {
        this.server = server;
        this.name = name;
        this.environment = environment;
    }

    public String getName() { return name; }
    public Environment getEnvironment() { return environment; }
    public long getTime() { return fullTime % 24000; }
    public void setTime(long time) { fullTime += time - getTime(); }
    public long getFullTime() { return fullTime; }
    void tick() { fullTime++; }
    public boolean hasStorm() { return storm; }
    public void setStorm(boolean storm) { this.storm = storm; }
    public boolean isThundering() { return thundering; }
    public void setThundering(boolean thundering) { this.thundering = thundering; }

    /** Sky light and temperature are the same at every block of the stand-in's flat world. */
    public int skyLight() { return skyLight; }
    public void setSkyLight(int skyLight) { this.skyLight = skyLight; }
    public double temperature() { return temperature; }
    public void setTemperature(double temperature) { this.temperature = temperature; }

    public Material typeAt(int x, int y, int z) { return blocks.getOrDefault(List.of(x, y, z), Material.AIR); }
    public void setType(int x, int y, int z, Material type) { blocks.put(List.of(x, y, z), type); }

    public List<Entity> getEntities() {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : server.entities()) {
            if (entity.getWorld() == this) found.add(entity);
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesByClass(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Entity entity : getEntities()) {
            if (type.isInstance(entity)) found.add(type.cast(entity));
        }
        return found;
    }

    /** Entities whose position lies in the box of half-sizes x, y, z around the location. */
    public List<Entity> getNearbyEntities(Location at, double x, double y, double z) {
        // Only each entity's position point is tested against the box here, whereas Bukkit tests
        // whether the entity's bounding box overlaps it, so a wide entity just outside the box
        // counts there but not here.
        List<Entity> found = new ArrayList<>();
        for (Entity entity : getEntities()) {
            Location l = entity.getLocation();
            if (Math.abs(l.getX() - at.getX()) <= x && Math.abs(l.getY() - at.getY()) <= y
                    && Math.abs(l.getZ() - at.getZ()) <= z) found.add(entity);
        }
        return found;
    }

    /** Creates the entity, lets setUp prepare it, then adds it to the world. */
    public <T extends Entity> T spawn(Location at, Class<T> type, Consumer<? super T> setUp) {
        T entity;
        try {
            entity = type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot spawn " + type.getSimpleName(), e);
        }
        entity.teleport(new Location(this, at.getX(), at.getY(), at.getZ()));
        if (setUp != null) setUp.accept(entity);
        server.entities().add(entity);
        return entity;
    }

    public void spawnParticle(Particle particle, Location at, int count, double dx, double dy, double dz, double extra) {
        effects.add(particle);
    }

    public void playSound(Location at, Sound sound, float volume, float pitch) {
        effects.add(sound);
    }

    public List<Object> effects() { return effects; }
}
