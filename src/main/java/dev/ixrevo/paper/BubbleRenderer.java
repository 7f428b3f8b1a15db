package dev.ixrevo.paper;

import dev.ixrevo.core.Trigger;
import dev.ixrevo.core.bubble.Bubble;
import dev.ixrevo.core.config.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Ageable;
import org.bukkit.entity.Display;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.Transformation;
import org.joml.AxisAngle4f;
import org.joml.Vector3f;

/**
 * Draws a pet's thought as one text display carrying the chrome, with one panel display per rect
 * riding it as a passenger. At most one bubble per pet is tracked, keyed by the pet's UUID.
 */
final class BubbleRenderer {
    /** Lift for bubbles that ride the pet as a passenger. */
    private static final float PASSENGER_LIFT = 0.12f;

    private final IxreVoPlugin plugin;
    /**
     * The rect is kept so each later keyframe can recompute this panel's transform.
     */
    private record Piece(TextDisplay display, Bubble.Rect rect) {}
    /** The text display is the mount of its backing panels. */
    private record Active(TextDisplay root, List<Piece> pieces, UUID owner, Trigger.Tier tier) {
        void forEach(java.util.function.Consumer<TextDisplay> action) {
            action.accept(root);
            for (Piece piece : pieces) action.accept(piece.display);
        }
    }
    /**
     * Concurrent because tasks on the pet's scheduler and plain callers both add and remove
     * entries.
     */
    private final Map<UUID, Active> active = new ConcurrentHashMap<>();

    BubbleRenderer(IxreVoPlugin plugin) {
        this.plugin = plugin;
    }

    /** Tier of a pet's current bubble, or null if it has none. */
    Trigger.Tier tierOf(UUID pet) {
        Active bubble = active.get(pet);
        return bubble == null ? null : bubble.tier;
    }

    /**
     * Linear scan over every tracked bubble, counting those shown for this owner.
     */
    int countFor(UUID owner) {
        int count = 0;
        for (Active bubble : active.values()) {
            if (bubble.owner.equals(owner)) count++;
        }
        return count;
    }

    /** @param follow bubble owns a ticking teleport loop (decorative perch)
     *  rather than sitting on a passenger link (speech). */
    void show(LivingEntity pet, boolean follow, float gap, UUID ownerId, Bubble bubble, Component chrome) {
        Settings settings = plugin.settings();
        // Only one thought per pet — a new one replaces the old.
        remove(pet.getUniqueId());

        // Baby pets get 0.8 of the configured scale. For example, a scale of 1.5 gives 1.2 on a
        // baby and 1.5 on an adult.
        float size = settings.scale * (pet instanceof Ageable ageable && !ageable.isAdult() ? 0.8f : 1.0f);
        // Perches float `gap` above the head; speech bubbles use the small
        // passenger lift.
        float lift = follow ? (float) pet.getHeight() + gap : PASSENGER_LIFT;
        // The bubble must have at least one keyframe. The first sets the spawn pose, and later
        // ones animate from it.
        Bubble.Keyframe first = bubble.keyframes().get(0);
        org.bukkit.Location spawnAt = pet.getLocation();
        // Zeroed so the displays don't take on the pet's facing.
        spawnAt.setYaw(0f);
        spawnAt.setPitch(0f);

        TextDisplay root = pet.getWorld().spawn(spawnAt, TextDisplay.class, d -> {
            setUp(d, settings);
            d.text(chrome);
            // Wide enough that the text is never wrapped. Line breaks come only from the chrome
            // itself.
            d.setLineWidth(10000);
            // Fully transparent, so the panels supply all visible backing.
            d.setBackgroundColor(org.bukkit.Color.fromARGB(0));
            d.setTransformation(transformation(bubble.textTransform(first, size, lift)));
            // Smooth the per-tick follow teleports.
            if (follow) {
                d.setTeleportDuration(2);
            }
        });
        // Panels backing the text — each its own shape, same free-transform
        // machinery, same pose frames.
        List<Piece> pieces = new ArrayList<>(bubble.rects().size());
        for (Bubble.Rect rect : bubble.rects()) {
            TextDisplay piece = pet.getWorld().spawn(spawnAt, TextDisplay.class, d -> {
                setUp(d, settings);
                // A single space gives the display a background area, which the transform then
                // scales into the panel's shape.
                d.text(Component.text(" "));
                d.setBackgroundColor(org.bukkit.Color.fromARGB(rect.argb()));
                d.setTransformation(transformation(Bubble.rectTransform(rect, first, size, lift)));
            });
            // Panels ride the root, so moving the root moves the whole bubble.
            root.addPassenger(piece);
            pieces.add(new Piece(piece, rect));
        }
        // Only speech bubbles mount the pet. If the pet refuses the passenger, every spawned
        // display is removed and nothing is tracked.
        if (!follow && !pet.addPassenger(root)) {
            root.remove();
            pieces.forEach(p -> p.display.remove());
            return;
        }

        UUID petId = pet.getUniqueId();
        Active shown = new Active(root, pieces, ownerId, bubble.tier());
        // Registered only after mounting succeeded, so a failed show leaves no entry.
        active.put(petId, shown);
        applyVisibility(shown, ownerId);

        // Retired callback: if the pet is removed before a scheduled task runs, the bubble is
        // still discarded.
        Runnable gone = () -> discard(petId, shown);
        // Keyframes after the first are scheduled at their tick offsets;
        // the bubble is discarded once its lifetime ends or the pet retires.
        List<Bubble.Keyframe> frames = bubble.keyframes();
        for (int i = 1; i < frames.size(); i++) {
            Bubble.Keyframe frame = frames.get(i);
            // A keyframe at tick 0 is delayed to tick 1.
            pet.getScheduler().runDelayed(plugin,
                    t -> animate(shown, bubble, frame, size, lift), gone, Math.max(1, frame.tick()));
        }
        // Discards by identity, so a newer bubble that has replaced this one is left alone.
        pet.getScheduler().runDelayed(plugin, t -> discard(petId, shown), gone, bubble.lifetime());

        // Perches chase the pet every tick until the bubble or the pet is gone.
        if (follow) {
            // Starts after one tick and repeats every tick. It cancels itself once the root or the
            // pet is no longer valid.
            pet.getScheduler().runAtFixedRate(plugin, t -> {
                if (root.isValid() && pet.isValid()) {
                    org.bukkit.Location at = pet.getLocation();
                    at.setYaw(0f);
                    at.setPitch(0f);
                    // Only the root is teleported. The panels follow as its passengers, which the
                    // flag keeps on it; without the flag a vehicle's teleport is refused.
                    root.teleportAsync(at, org.bukkit.event.player.PlayerTeleportEvent.TeleportCause.PLUGIN,
                            io.papermc.paper.entity.TeleportFlag.EntityState.RETAIN_PASSENGERS);
                } else {
                    t.cancel();
                }
            }, gone, 1, 1);
        }
    }

    private void setUp(TextDisplay d, Settings settings) {
        // Not saved with the chunk. The bubble key marks the display as one of this plugin's.
        d.setPersistent(false);
        d.getPersistentDataContainer().set(plugin.keys().bubble,
                PersistentDataType.BYTE, (byte) 1);
        d.setBillboard(Display.Billboard.CENTER);
        d.setAlignment(TextDisplay.TextAlignment.CENTER);
        d.setDefaultBackground(false);
        d.setShadowed(false);
        d.setSeeThrough(settings.seeThrough);
        d.setViewRange(settings.viewRange);
        // Full brightness so bubbles don't dim in the dark.
        d.setBrightness(new Display.Brightness(15, 15));
        d.setInvulnerable(true);
        if (settings.ownerOnly) {
            // With ownerOnly, the display stays invisible to everyone until applyVisibility shows
            // it to the owner.
            d.setVisibleByDefault(false);
        }
    }

    /**
     * In ownerOnly mode, the bubble is shown to the owner alone. Otherwise it is hidden from every
     * online player who has turned bubbles off. Each show or hide runs on that viewer's scheduler.
     */
    private void applyVisibility(Active bubble, UUID ownerId) {
        if (plugin.settings().ownerOnly) {
            Player owner = Bukkit.getPlayer(ownerId);
            // Hidden by default; only an online owner who hasn't hidden
            // bubbles is shown it.
            if (owner != null && !plugin.isHidden(ownerId)) {
                owner.getScheduler().run(plugin,
                        t -> bubble.forEach(d -> owner.showEntity(plugin, d)), null);
            }
            return;
        }
        for (UUID id : plugin.hiddenPlayers()) {
            Player viewer = Bukkit.getPlayer(id);
            if (viewer != null) {
                viewer.getScheduler().run(plugin,
                        t -> bubble.forEach(d -> viewer.hideEntity(plugin, d)), null);
            }
        }
    }

    /**
     * Skipped entirely if the root is gone. Each panel is checked separately before it is updated.
     */
    private static void animate(Active bubble, Bubble design, Bubble.Keyframe frame, float size, float lift) {
        if (!bubble.root.isValid()) return;
        apply(bubble.root, design.textTransform(frame, size, lift), frame.duration());
        for (Piece piece : bubble.pieces) {
            if (piece.display.isValid()) {
                apply(piece.display, Bubble.rectTransform(piece.rect, frame, size, lift), frame.duration());
            }
        }
    }

    private static void apply(TextDisplay display, float[] t, int duration) {
        // A delay of 0 starts the interpolation to the new transform at once. It runs over
        // `duration` ticks.
        display.setInterpolationDelay(0);
        display.setInterpolationDuration(duration);
        display.setTransformation(transformation(t));
    }

    /**
     * Layout of t: [0..2] is the translation and [3], [4] are the X and Y scale. No rotation is
     * applied.
     */
    private static Transformation transformation(float[] t) {
        return new Transformation(
                new Vector3f(t[0], t[1], t[2]),
                new AxisAngle4f(),
                new Vector3f(t[3], t[4], 1.0f),      // Z untouched: no panel thickness
                new AxisAngle4f());
    }

    /**
     * Removes whatever bubble is tracked for the pet, whoever scheduled it.
     */
    void remove(UUID pet) {
        Active bubble = active.remove(pet);
        if (bubble != null) bubble.forEach(this::removeEntity);
    }

    /**
     * The two-argument remove clears the entry only if it still maps to this bubble. The entities
     * are removed either way.
     */
    private void discard(UUID pet, Active bubble) {
        active.remove(pet, bubble);
        bubble.forEach(this::removeEntity);
    }

    /**
     * Removed directly when this thread owns the entity's region, otherwise on the entity's own
     * scheduler. Runtime failures are swallowed so the remaining displays still get removed.
     */
    private void removeEntity(org.bukkit.entity.Entity entity) {
        try {
            if (Bukkit.isOwnedByCurrentRegion(entity)) {
                entity.remove();
            } else {
                entity.getScheduler().run(plugin, task -> entity.remove(), null);
            }
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Tries direct removal first and falls back to removeEntity if that throws. Removing keys
     * while iterating is allowed on a ConcurrentHashMap.
     */
    void clear() {
        for (UUID pet : active.keySet()) {
            Active bubble = active.remove(pet);
            if (bubble != null) bubble.forEach(d -> {
                try {
                    d.remove();
                } catch (RuntimeException e) {
                    removeEntity(d);
                }
            });
        }
    }
}
