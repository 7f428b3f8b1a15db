// Stand-in for the Paper server API (see README): a player. What they are sent is kept as plain
// text; permissions come from the op flag, plugin.yml defaults and those set on the player.
package org.bukkit.entity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;

public class Player extends LivingEntity implements CommandSender {
    /**
     * Fixed at standing height here, even while sneaking or gliding, where Paper lowers the eyes.
     */
    private static final double EYE_HEIGHT = 1.62;

    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private final List<String> actionBars = new CopyOnWriteArrayList<>();
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final Set<Entity> shown = new HashSet<>();
    private final Set<Entity> hidden = new HashSet<>();
    private boolean op;
    private GameMode gameMode = GameMode.SURVIVAL;
    private int foodLevel = 20;
    private boolean sleeping;
    private boolean gliding;
    private boolean sneaking;

    public Player(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    public boolean isOnline() { return Bukkit.getServer().getPlayer(getUniqueId()) == this; }
    public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode mode) { gameMode = mode; }
    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int level) { foodLevel = level; }
    public boolean isSleeping() { return sleeping; }
    public void setSleeping(boolean sleeping) { this.sleeping = sleeping; }
    public boolean isGliding() { return gliding; }
    public void setGliding(boolean gliding) { this.gliding = gliding; }
    public boolean isSneaking() { return sneaking; }
    public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }
    public PlayerInventory getInventory() { return inventory; }
    /** The arm swing is only seen by clients; the stand-in has none. */
    public void swingMainHand() {
    }

    @Override public void sendMessage(Component message) { messages.add(plain(message)); }
    public void sendActionBar(Component message) { actionBars.add(plain(message)); }
    public List<String> messages() { return messages; }
    public List<String> actionBars() { return actionBars; }

    private static String plain(Component message) {
        return PlainTextComponentSerializer.plainText().serialize(message);
    }

    @Override
    public boolean hasPermission(String permission) {
        Boolean set = permissions.get(permission);
        if (set != null) return set;
        return switch (Bukkit.getServer().permissionDefault(permission)) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    public void setPermission(String permission, boolean value) { permissions.put(permission, value); }

    public boolean performCommand(String commandLine) { return Bukkit.getServer().dispatchCommand(this, commandLine); }

    /**
     * The plugin argument is ignored here; Paper keeps a hide per plugin and shows the entity
     * again only once every plugin that hid it shows it.
     */
    public void showEntity(Plugin plugin, Entity entity) {
        hidden.remove(entity);
        shown.add(entity);
    }

    public void hideEntity(Plugin plugin, Entity entity) {
        shown.remove(entity);
        hidden.add(entity);
    }

    public boolean canSee(Entity entity) {
        return !hidden.contains(entity) && (entity.isVisibleByDefault() || shown.contains(entity));
    }

    /** The nearest entity whose box the line of sight from the eyes meets within range. */
    public Entity getTargetEntity(int range) {
        Location eye = getLocation();
        double yaw = Math.toRadians(eye.getYaw()), pitch = Math.toRadians(eye.getPitch());
        double[] from = {eye.getX(), eye.getY() + EYE_HEIGHT, eye.getZ()};
        double[] dir = {-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch)};
        Entity nearest = null;
        double nearestDistance = range;
        // No blocks stop the ray here, unlike Paper, where terrain in between hides an entity.
        for (Entity entity : getWorld().getEntities()) {
            Location at = entity.getLocation();
            double half = entity.getWidth() / 2;
            double[] low = {at.getX() - half, at.getY(), at.getZ() - half};
            double[] high = {at.getX() + half, at.getY() + entity.getHeight(), at.getZ() + half};
            double near = 0, far = Double.MAX_VALUE;
            for (int axis = 0; axis < 3 && near <= far; axis++) {
                if (Math.abs(dir[axis]) < 1e-9) {
                    if (from[axis] < low[axis] || from[axis] > high[axis]) far = -1;
                    continue;
                }
                double t1 = (low[axis] - from[axis]) / dir[axis], t2 = (high[axis] - from[axis]) / dir[axis];
                near = Math.max(near, Math.min(t1, t2));
                far = Math.min(far, Math.max(t1, t2));
            }
            if (entity != this && near <= far && near <= nearestDistance) {
                nearest = entity;
                nearestDistance = near;
            }
        }
        return nearest;
    }
}
