// Stand-in for the Paper server API (see README): the item and block types the plugin names.
package org.bukkit;

/**
 * Only these types exist here, so valueOf throws for other names that Bukkit's full Material list
 * accepts.
 */
public enum Material {
    AIR(false), JUKEBOX(false), STONE(false), POTION(false), MUSIC_DISC_CAT(false), BONE(false),
    BEEF(true), COOKED_BEEF(true), PORKCHOP(true), COOKED_PORKCHOP(true), CHICKEN(true),
    COOKED_CHICKEN(true), MUTTON(true), COOKED_MUTTON(true), RABBIT(true), COOKED_RABBIT(true),
    ROTTEN_FLESH(true), COD(true), COOKED_COD(true), SALMON(true), COOKED_SALMON(true),
    RABBIT_STEW(true), TROPICAL_FISH(true), APPLE(true), GOLDEN_CARROT(true), GOLDEN_APPLE(true),
    ENCHANTED_GOLDEN_APPLE(true), WHEAT_SEEDS(false), MELON_SEEDS(false), PUMPKIN_SEEDS(false),
    BEETROOT_SEEDS(false), TORCHFLOWER_SEEDS(false), PITCHER_POD(false), SUGAR(false), WHEAT(false),
    HAY_BLOCK(false), DIAMOND_ORE(false), DEEPSLATE_DIAMOND_ORE(false), EMERALD_ORE(false),
    DEEPSLATE_EMERALD_ORE(false), ANCIENT_DEBRIS(false);

    private final boolean edible;

    Material(boolean edible) {
        this.edible = edible;
    }

    public boolean isAir() { return this == AIR; }
    public boolean isEdible() { return edible; }
    public boolean isRecord() { return name().startsWith("MUSIC_DISC_"); }
}
