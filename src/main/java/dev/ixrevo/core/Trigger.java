/*
 * Catalogue of situations a pet reacts to, each constant fixing its tier, bubble category,
 * cooldown in seconds, chance and shared flag through the constructor. Callers read these through
 * the accessors. STATE_ORDER lists the state triggers in checking order, while HOSTILE_CREEPER and
 * the event triggers from TAMED on stay out of it. group and fallback both fold HOSTILE_CREEPER
 * into HOSTILE_NEARBY, and byId turns a lower-case id back into a constant.
 */
package dev.ixrevo.core;

import java.util.List;
import java.util.Locale;

/**
 * Every situation a pet can react to.
 *
 * <p>Each trigger carries its own policy: which tier it competes in,
 * which category it speaks with, its cooldown, its chance, and whether
 * it is shared.
 */
public enum Trigger {

    /**
     * Urgent danger states; a cooldown of -1 appears only on PET_ON_FIRE, HOSTILE_NEARBY,
     * HOSTILE_CREEPER and EXPLOSION.
     */
    PET_ON_FIRE(Tier.URGENT, Category.DANGER, -1, 1.0, false),
    PET_LOW_HEALTH(Tier.URGENT, Category.DANGER, 30, 1.0, false),
    OWNER_LOW_HEALTH(Tier.URGENT, Category.DANGER, 30, 1.0, true),
    HOSTILE_NEARBY(Tier.URGENT, Category.DANGER, -1, 1.0, true),
    /** Creeper variant of {@link #HOSTILE_NEARBY}. */
    HOSTILE_CREEPER(Tier.URGENT, Category.DANGER, -1, 1.0, true),

    /**
     * OWNER_RETURNED and OWNER_HOLDS_FOOD are the only state triggers in the REACTION tier; the
     * other states below are AMBIENT.
     */
    OWNER_RETURNED(Tier.REACTION, Category.LOVE, 60, 1.0, false),
    IN_NETHER(Tier.AMBIENT, Category.THOUGHT, 300, 1.0, true),
    IN_END(Tier.AMBIENT, Category.THOUGHT, 300, 1.0, true),
    IN_WATER(Tier.AMBIENT, Category.THOUGHT, 120, 1.0, true),
    OWNER_HOLDS_FOOD(Tier.REACTION, Category.FOOD, 60, 1.0, true),
    OWNER_HUNGRY(Tier.AMBIENT, Category.FOOD, 180, 1.0, true),

    SITTING_LONG(Tier.AMBIENT, Category.THOUGHT, 600, 1.0, false),
    OWNER_SLEEPING(Tier.AMBIENT, Category.THOUGHT, 120, 1.0, true),
    IN_BOAT(Tier.AMBIENT, Category.THOUGHT, 180, 1.0, false),
    LEASHED(Tier.AMBIENT, Category.THOUGHT, 180, 1.0, false),
    THUNDER(Tier.AMBIENT, Category.DANGER, 240, 1.0, true),
    RAIN(Tier.AMBIENT, Category.THOUGHT, 300, 1.0, true),
    OWNER_FLYING(Tier.AMBIENT, Category.THOUGHT, 120, 1.0, true),
    NIGHT(Tier.AMBIENT, Category.THOUGHT, 600, 1.0, true),
    DAWN(Tier.AMBIENT, Category.THOUGHT, 600, 1.0, true),
    RIDDEN(Tier.AMBIENT, Category.THOUGHT, 90, 1.0, false),
    HIGH_ALTITUDE(Tier.AMBIENT, Category.THOUGHT, 300, 1.0, true),
    UNDERGROUND(Tier.AMBIENT, Category.THOUGHT, 300, 1.0, true),
    COLD_BIOME(Tier.AMBIENT, Category.THOUGHT, 600, 1.0, true),
    HOT_BIOME(Tier.AMBIENT, Category.THOUGHT, 600, 1.0, true),
    /**
     * FRIEND_NEARBY is the only state trigger with a chance below 1.0, at 0.25.
     */
    FRIEND_NEARBY(Tier.AMBIENT, Category.LOVE, 240, 0.25, false),
    /**
     * IDLE has a cooldown of 0 and sits last in STATE_ORDER.
     */
    IDLE(Tier.AMBIENT, Category.THOUGHT, 0, 1.0, false),

    /**
     * The event triggers from here on are absent from STATE_ORDER; TAMED and HAD_BABY carry a
     * cooldown of 0.
     */
    TAMED(Tier.REACTION, Category.LOVE, 0, 1.0, false),
    FED(Tier.REACTION, Category.FOOD, 8, 1.0, false),
    PETTED(Tier.REACTION, Category.LOVE, 12, 1.0, false),
    PET_HURT(Tier.REACTION, Category.DANGER, 20, 0.7, false),
    /** The owner hit the pet. */
    HIT_BY_OWNER(Tier.REACTION, Category.DANGER, 15, 1.0, false),
    PET_KILLED_MOB(Tier.REACTION, Category.THOUGHT, 20, 0.8, false),
    OWNER_KILLED_MOB(Tier.AMBIENT, Category.THOUGHT, 45, 0.4, true),
    OWNER_HURT(Tier.AMBIENT, Category.DANGER, 40, 0.5, true),
    /**
     * OWNER_DIED and EXPLOSION are the only urgent triggers among the events.
     */
    OWNER_DIED(Tier.URGENT, Category.DANGER, 30, 1.0, true),
    OWNER_ATE(Tier.AMBIENT, Category.FOOD, 60, 0.6, true),
    OWNER_FISHED(Tier.AMBIENT, Category.FOOD, 40, 0.7, true),
    OWNER_FOUND_TREASURE(Tier.REACTION, Category.THOUGHT, 60, 1.0, true),
    OWNER_ADVANCEMENT(Tier.REACTION, Category.LOVE, 30, 1.0, true),
    SAT_DOWN(Tier.REACTION, Category.THOUGHT, 40, 0.6, false),
    STOOD_UP(Tier.REACTION, Category.THOUGHT, 40, 0.6, false),
    TELEPORTED(Tier.AMBIENT, Category.THOUGHT, 60, 0.5, true),
    HAD_BABY(Tier.REACTION, Category.LOVE, 0, 1.0, false),
    MUSIC(Tier.AMBIENT, Category.THOUGHT, 60, 0.8, true),
    EXPLOSION(Tier.URGENT, Category.DANGER, -1, 1.0, true);

    /** Priority tier: urgent first, ambient last. */
    public enum Tier {URGENT, REACTION, AMBIENT}

    /** Which palette and prefix the trigger's bubble uses. */
    public enum Category {
        DANGER, LOVE, FOOD, THOUGHT;

        private final String id = name().toLowerCase(Locale.ROOT);

        public String id() {
            return id;
        }
    }

    /**
     * Each field is set once per constant in the constructor; category picks the bubble palette
     * and prefix in BubbleDesigner.
     */
    private final String id;
    private final Tier tier;
    private final Category category;
    private final int cooldownSeconds;
    private final double chance;
    private final boolean shared;

    /**
     * The id is derived from the constant name, so renaming a constant changes the id that byId
     * accepts.
     */
    Trigger(Tier tier, Category category, int cooldownSeconds, double chance, boolean shared) {
        this.id = name().toLowerCase(Locale.ROOT);
        this.tier = tier;
        this.category = category;
        this.cooldownSeconds = cooldownSeconds;
        this.chance = chance;
        this.shared = shared;
    }

    /** Lower-case id: {@code pet_hurt}. */
    public String id() {
        return id;
    }

    public Tier tier() {
        return tier;
    }

    public Category category() {
        return category;
    }

    /** Quiet time after firing, in seconds. */
    public int cooldownSeconds() {
        return cooldownSeconds;
    }

    public double chance() {
        return chance;
    }

    public boolean shared() {
        return shared;
    }

    /** Group the trigger belongs to: {@link #HOSTILE_CREEPER} counts as {@link #HOSTILE_NEARBY}. */
    public Trigger group() {
        // Maps the creeper variant onto HOSTILE_NEARBY so both can be handled as one group; every
        // other trigger is its own group.
        return this == HOSTILE_CREEPER ? HOSTILE_NEARBY : this;
    }

    /** Fallback trigger, or null when there is none. */
    public Trigger fallback() {
        // Unlike group, this returns null rather than the trigger itself for everything except
        // HOSTILE_CREEPER.
        return this == HOSTILE_CREEPER ? HOSTILE_NEARBY : null;
    }

    /** State triggers in the order they are checked. */
    public static final List<Trigger> STATE_ORDER = List.of(
            PET_ON_FIRE, PET_LOW_HEALTH, OWNER_LOW_HEALTH, HOSTILE_NEARBY,
            OWNER_RETURNED, IN_NETHER, IN_END, IN_WATER, OWNER_HOLDS_FOOD, OWNER_HUNGRY,
            SITTING_LONG, OWNER_SLEEPING, IN_BOAT, LEASHED, THUNDER, RAIN, OWNER_FLYING,
            NIGHT, DAWN, RIDDEN, HIGH_ALTITUDE, UNDERGROUND,
            COLD_BIOME, HOT_BIOME, FRIEND_NEARBY, IDLE);

    /** Case-insensitive id lookup; null when unknown. */
    public static Trigger byId(String id) {
        // Linear scan over values() comparing ids ignoring case; a null id short-circuits to null.
        if (id == null) return null;
        for (Trigger t : values()) {
            if (t.id.equalsIgnoreCase(id)) return t;
        }
        return null;
    }
}
