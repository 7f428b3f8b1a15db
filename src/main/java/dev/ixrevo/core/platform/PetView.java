package dev.ixrevo.core.platform;

import dev.ixrevo.core.Personality;
import dev.ixrevo.core.Species;

import java.util.UUID;

/**
 * Read-only view of a tamed pet, for the platform-neutral core. The adapter
 * implements this.
 */
public interface PetView {

    /**
     * The core keys bubbles and per-pet state by this id; PetEvents passes it to removeBubble and
     * forgetPet.
     */
    UUID id();

    UUID ownerId();

    Species species();

    Object name();

    String plainName();

    boolean alive();

    boolean invisible();

    /** Health as a fraction of max, 0.0–1.0. */
    double healthRatio();

    int health();

    int maxHealth();

    boolean onFire();

    boolean inWater();

    /** Whether rain is reaching the pet right now. */
    boolean inRain();

    /** Whether the pet is sitting; may be null. */
    Boolean sitting();

    boolean inBoat();

    boolean leashed();

    boolean riddenBy(UUID player);

    /**
     * Compared with OwnerView.worldId by equals; a mismatch makes OwnerView.distanceTo return
     * infinity.
     */
    String worldId();

    double x();

    double y();

    double z();

    Dimension dimension();

    long dayTime();

    /** Absolute game time. */
    long gameTime();

    boolean storming();

    boolean thundering();

    /** Sky light level at the pet. */
    int skyLight();

    /** World temperature at the pet. */
    double temperature();

    /** The nearest hostile mob, or null. */
    Hostile nearestHostile();

    record Hostile(boolean creeper, String name) {}

    enum Dimension { OVERWORLD, NETHER, END, OTHER }

    Personality personality();

    /**
     * Unlike the rest of this view, these pairs are writable, each setter matching the getter
     * above it.
     */
    void setPersonality(Personality personality);

    boolean muted();

    void setMuted(boolean muted);

    long ownerSeen();

    void setOwnerSeen(long time);

    /**
     * Holds a time like ownerSeen; both are set and read as plain longs.
     */
    long sitSince();

    void setSitSince(long time);
}
