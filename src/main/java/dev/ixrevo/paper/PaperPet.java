/*
 * Wraps a tamed pet entity behind the platform-free PetView, answering core's questions about
 * health, surroundings, weather and nearby threats straight from the live entity. Per-pet state
 * (personality, mute flag, owner-seen and sit-since timestamps) is read and written through the
 * entity's PersistentDataContainer under keys built once in Keys, so it travels with the entity
 * rather than living in plugin memory. Static helpers build views only for supported tamed species
 * and turn a player into an OwnerView value snapshot.
 */
package dev.ixrevo.paper;

import dev.ixrevo.core.Personality;
import dev.ixrevo.core.Species;
import dev.ixrevo.core.bubble.Names;
import dev.ixrevo.core.platform.OwnerView;
import dev.ixrevo.core.platform.PetView;

import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Boat;
import org.bukkit.entity.Cat;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Donkey;
import org.bukkit.entity.Enemy;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Horse;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Llama;
import org.bukkit.entity.Mule;
import org.bukkit.entity.Parrot;
import org.bukkit.entity.Player;
import org.bukkit.entity.Sittable;
import org.bukkit.entity.Tameable;
import org.bukkit.entity.Wolf;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

/**
 * The Paper view of a pet: wraps the live entity and implements the
 * platform-free {@link PetView}. Pet data lives in the entity's own
 * PersistentDataContainer.
 */
public final class PaperPet implements PetView {

    /** NamespacedKeys for PersistentDataContainer entries. */
    public static final class Keys {
        final NamespacedKey personality;
        final NamespacedKey muted;
        final NamespacedKey ownerSeen;
        final NamespacedKey sitSince;
        public final NamespacedKey bubble;
        public final NamespacedKey hidden;

        /**
         * Every key lives in the plugin's namespace; the renderer uses the public bubble key to
         * tag its displays, and PaperCommand uses the public hidden key to store a player's
         * preference.
         */
        Keys(Plugin plugin) {
            personality = new NamespacedKey(plugin, "personality");
            muted = new NamespacedKey(plugin, "muted");
            ownerSeen = new NamespacedKey(plugin, "owner_seen");
            sitSince = new NamespacedKey(plugin, "sit_since");
            bubble = new NamespacedKey(plugin, "bubble");
            hidden = new NamespacedKey(plugin, "hidden");
        }
    }

    private final IxreVoPlugin plugin;
    private final Tameable entity;
    private final Species species;

    private PaperPet(IxreVoPlugin plugin, Tameable entity, Species species) {
        this.plugin = plugin;
        this.entity = entity;
        this.species = species;
    }

    /** Builds a view if the entity is a tamed pet we speak for, else null. */
    public static PaperPet of(IxreVoPlugin plugin, Entity entity) {
        // Both conditions must hold: the entity is Tameable and tamed, and speciesOf recognises
        // it; anything else, including null, returns null.
        if (entity instanceof Tameable tameable && tameable.isTamed()) {
            Species species = speciesOf(entity);
            return species == null ? null : new PaperPet(plugin, tameable, species);
        }
        return null;
    }

    /**
     * Checks use instanceof, so subtypes of these interfaces map to the same species; any other
     * entity returns null and so never becomes a PaperPet.
     */
    public static Species speciesOf(Entity entity) {
        if (entity instanceof Wolf) return Species.WOLF;
        if (entity instanceof Cat) return Species.CAT;
        if (entity instanceof Parrot) return Species.PARROT;
        if (entity instanceof Llama) return Species.LLAMA;
        if (entity instanceof Horse) return Species.HORSE;
        if (entity instanceof Donkey) return Species.DONKEY;
        if (entity instanceof Mule) return Species.MULE;
        return null; // other entities have no species
    }

    /** Lowercase material name ("diamond_sword") — platform names stay out of core. */
    public static String itemId(org.bukkit.Material material) {
        // Locale.ROOT keeps the lowercasing independent of the server locale, e.g. DIAMOND_SWORD
        // becomes diamond_sword everywhere.
        return material.name().toLowerCase(java.util.Locale.ROOT);
    }

    /** The value-type owner snapshot that keeps core entity-free. */
    public static OwnerView owner(Player player) {
        var maxHealthAttr = player.getAttribute(org.bukkit.attribute.Attribute.MAX_HEALTH);
        // A missing attribute falls back to 20 and the value is floored at 1 so the ratio below
        // never divides by zero; e.g. 15 health of 20 gives 0.75, and a dead player reports 0.
        double maxHealth = maxHealthAttr == null ? 20 : Math.max(1, maxHealthAttr.getValue());
        org.bukkit.Location at = player.getLocation();
        var main = player.getInventory().getItemInMainHand();
        var off = player.getInventory().getItemInOffHand();
        return new OwnerView(player.getUniqueId(), player.getName(),
                player.getWorld().getName(), at.getX(), at.getY(), at.getZ(),
                player.isDead() ? 0 : player.getHealth() / maxHealth,
                player.getFoodLevel(), player.isSleeping(), player.isGliding(),
                itemId(main.getType()), itemId(off.getType()));
    }

    public Tameable entity() {
        return entity;
    }

    @Override public UUID id() {
        return entity.getUniqueId();
    }

    @Override public UUID ownerId() {
        return entity.getOwnerUniqueId();
    }

    @Override public Species species() {
        return species;
    }

    @Override public Component name() {
        Component custom = entity.customName();
        // Without a custom name the species label comes from the language file under
        // species-names.<id>, e.g. species-names.wolf.
        return custom != null
                ? custom
                : Component.text(plugin.lang().raw("species-names." + species.id()));
    }

    @Override public String plainName() {
        return PlainTextComponentSerializer.plainText().serialize(name());
    }

    @Override public boolean alive() {
        return entity.isValid() && !entity.isDead();
    }

    @Override public boolean invisible() {
        return entity.isInvisible();
    }

    @Override public double healthRatio() {
        // The divisor is floored at 1.0, so a pet at 7.5 of 20 health reports 0.375.
        return entity.getHealth() / Math.max(1.0, maxHealthValue());
    }

    @Override public int health() {
        // Rounds up, so a pet left with 0.5 health reports 1 rather than 0.
        return (int) Math.ceil(entity.getHealth());
    }

    @Override public int maxHealth() {
        return (int) Math.ceil(maxHealthValue());
    }

    private double maxHealthValue() {
        var attr = entity.getAttribute(org.bukkit.attribute.Attribute.MAX_HEALTH);
        return attr == null ? 20 : attr.getValue();
    }

    @Override public boolean onFire() {
        return entity.getFireTicks() > 0;
    }

    @Override public boolean inWater() {
        return entity.isInWater();
    }

    @Override public boolean inRain() {
        return entity.isInRain();
    }

    @Override public Boolean sitting() {
        // Returns null, not false, for species whose entity is not Sittable, so core can tell
        // "cannot sit" from "standing".
        return entity instanceof Sittable sittable ? sittable.isSitting() : null;
    }

    @Override public boolean inBoat() {
        return entity.getVehicle() instanceof Boat;
    }

    @Override public boolean leashed() {
        return entity.isLeashed();
    }

    @Override public boolean riddenBy(UUID player) {
        for (Entity passenger : entity.getPassengers()) {
            if (passenger.getUniqueId().equals(player)) return true;
        }
        return false;
    }

    @Override public String worldId() {
        return entity.getWorld().getName();
    }

    @Override public double x() {
        return entity.getLocation().getX();
    }

    @Override public double y() {
        return entity.getLocation().getY();
    }

    @Override public double z() {
        return entity.getLocation().getZ();
    }

    @Override public PetView.Dimension dimension() {
        return switch (entity.getWorld().getEnvironment()) {
            case NORMAL -> PetView.Dimension.OVERWORLD;
            case NETHER -> PetView.Dimension.NETHER;
            case THE_END -> PetView.Dimension.END;
            default -> PetView.Dimension.OTHER;
        };
    }

    @Override public long dayTime() {
        return entity.getWorld().getTime();
    }

    @Override public long gameTime() {
        return entity.getWorld().getFullTime();
    }

    @Override public boolean storming() {
        return entity.getWorld().hasStorm();
    }

    @Override public boolean thundering() {
        org.bukkit.World world = entity.getWorld();
        // Thunder counts only during a storm, so a world with the thunder flag but no storm
        // reports false.
        return world.hasStorm() && world.isThundering();
    }

    @Override public int skyLight() {
        return entity.getLocation().getBlock().getLightFromSky();
    }

    @Override public double temperature() {
        return entity.getLocation().getBlock().getTemperature();
    }

    @Override public PetView.Hostile nearestHostile() {
        LivingEntity nearest = null;
        // The search box is 8 by 6 by 8, but the squared-distance cap of 64 further limits hits to
        // 8 blocks in a straight line; a box corner about 12.8 blocks away is dropped.
        double nearestDistance = 8 * 8.0;
        org.bukkit.Location at = entity.getLocation();
        for (Entity nearby : entity.getNearbyEntities(8, 6, 8)) {
            // A candidate must be an Enemy, a LivingEntity and not dead; the pattern binding gives
            // the living variable used below.
            if (!(nearby instanceof Enemy) || !(nearby instanceof LivingEntity living) || living.isDead()) continue;
            // Only mobs the pet is scared of count.
            if (!Names.scary(nearby.getType().getKey().getKey())) continue;
            double distance = nearby.getLocation().distanceSquared(at);
            // Line of sight is tested only after the distance check; using <= lets a later hostile
            // at an equal distance replace the earlier one.
            if (distance <= nearestDistance && entity.hasLineOfSight(living)) {
                nearestDistance = distance;
                nearest = living;
            }
        }
        if (nearest == null) return null;

        boolean creeper = nearest instanceof Creeper;
        return new PetView.Hostile(creeper, PaperText.entityName(plugin.lang(), nearest));
    }

    private PersistentDataContainer pdc() {
        return entity.getPersistentDataContainer();
    }

    @Override public Personality personality() {
        // The stored value is the personality id string; an unset key passes null to byId.
        return Personality.byId(pdc().get(plugin.keys().personality, PersistentDataType.STRING));
    }

    @Override public void setPersonality(Personality personality) {
        pdc().set(plugin.keys().personality, PersistentDataType.STRING, personality.id());
    }

    @Override public boolean muted() {
        // Only the key's presence matters; the stored byte value is never read.
        return pdc().has(plugin.keys().muted, PersistentDataType.BYTE);
    }

    @Override public void setMuted(boolean muted) {
        if (muted) pdc().set(plugin.keys().muted, PersistentDataType.BYTE, (byte) 1);
        else pdc().remove(plugin.keys().muted);
    }

    @Override public long ownerSeen() {
        // Reads 0 when no time has been stored yet.
        return pdc().getOrDefault(plugin.keys().ownerSeen, PersistentDataType.LONG, 0L);
    }

    @Override public void setOwnerSeen(long epochMs) {
        pdc().set(plugin.keys().ownerSeen, PersistentDataType.LONG, epochMs);
    }

    @Override public long sitSince() {
        return pdc().getOrDefault(plugin.keys().sitSince, PersistentDataType.LONG, 0L);
    }

    @Override public void setSitSince(long epochMs) {
        // Zero or a negative time deletes the entry, so sitSince then reads back as 0 rather than
        // a stored non-positive value.
        if (epochMs <= 0) pdc().remove(plugin.keys().sitSince);
        else pdc().set(plugin.keys().sitSince, PersistentDataType.LONG, epochMs);
    }
}
