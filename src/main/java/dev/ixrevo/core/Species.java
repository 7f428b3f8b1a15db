package dev.ixrevo.core;

import java.util.Locale;
import java.util.Set;

/**
 * Coarse pet family with the mechanical facts the core needs:
 * liked food, whether the pet is rideable, bubble height.
 */
public enum Species {
    /**
     * A wolf likes "bone" but does not eat it. Item ids match exactly and are case-sensitive, with
     * no namespace.
     */
    WOLF(false, "bone", "beef", "cooked_beef", "porkchop", "cooked_porkchop",
            "chicken", "cooked_chicken", "mutton", "cooked_mutton",
            "rabbit", "cooked_rabbit", "rotten_flesh",
            "cod", "cooked_cod", "salmon", "cooked_salmon", "rabbit_stew"),
    CAT(false, "cod", "salmon", "tropical_fish"),
    PARROT(false, "wheat_seeds", "melon_seeds", "pumpkin_seeds",
            "beetroot_seeds", "torchflower_seeds", "pitcher_pod"),
    HORSE(true, "sugar", "apple", "wheat", "hay_block",
            "golden_carrot", "golden_apple", "enchanted_golden_apple"),
    DONKEY(true, "sugar", "apple", "wheat", "hay_block",
            "golden_carrot", "golden_apple", "enchanted_golden_apple"),
    MULE(true, "sugar", "apple", "wheat", "hay_block",
            "golden_carrot", "golden_apple", "enchanted_golden_apple"),
    LLAMA(true, "wheat", "hay_block");

    /** Lower-case id: {@code horse}. */
    private final String id;
    private final boolean rideable;
    private final Set<String> likedFood;

    Species(boolean rideable, String... food) {
        this.id = name().toLowerCase(Locale.ROOT);
        this.rideable = rideable;
        // Set.of throws when one constant lists the same food twice, which fails the whole enum at
        // class load.
        this.likedFood = Set.of(food);
    }

    public String id() {
        return id;
    }

    /** Whether the pet can be ridden. */
    public boolean rideable() {
        return rideable;
    }

    /** Bubble height offset so big pets don't bury their speech bubble. */
    public float bubbleGap() {
        // Wolf, cat and parrot all take the 0.1 default.
        return switch (this) {
            case HORSE, DONKEY, MULE -> 0.45f;
            case LLAMA -> 0.3f;
            default -> 0.1f;
        };
    }

    /** Whether the item id is one of this species' liked foods. */
    public boolean likes(String itemId) {
        // The null check comes first because a Set.of set throws on contains(null).
        return itemId != null && likedFood.contains(itemId);
    }

    /** Liked food the pet actually eats: wolves like bones but don't eat them. */
    public boolean eats(String itemId) {
        // Every food this returns true for is also liked; only WOLF with "bone" is liked but not
        // eaten.
        return likes(itemId) && !(this == WOLF && "bone".equals(itemId));
    }
}
