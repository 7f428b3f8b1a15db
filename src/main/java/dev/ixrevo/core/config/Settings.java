/*
 * Reads every config.yml option with a default and pushes numbers into fixed ranges, so bad values
 * end up in range instead of raising errors. Bad colours and unknown trigger ids are reported
 * through warn and skipped or replaced. Plain options end up in public final fields; palettes,
 * species, weights, disabled triggers and worlds sit in private collections, filled only in the
 * constructor and read through the lookup methods. randomPersonality() and randomIntervalMs() draw
 * from ThreadLocalRandom using the weights and interval bounds set here.
 */
package dev.ixrevo.core.config;

import dev.ixrevo.core.Personality;
import dev.ixrevo.core.Species;
import dev.ixrevo.core.Trigger;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Consumer;

/** Typed view of config.yml that never throws on user mistakes. */
public final class Settings {

    public final String language;
    public final boolean debug;

    public final boolean ownerOnly;
    public final double frequency;
    public final int displayTicks;

    public final long minIntervalMs;
    public final long maxIntervalMs;
    public final double idleChance;
    public final int maxBubblesPerPlayer;
    public final long ownerMinGapMs;

    public final int maxSameReaction;
    public final long urgentCooldownMs;
    public final long reactionGapMs;
    public final double ownerRange;
    public final double speciesLineChance;

    public final boolean pettingEnabled;
    public final boolean pettingHearts;
    public final boolean pettingSwapKey;
    public final boolean pettingSneakClick;

    public final boolean tail;
    public final boolean animation;
    public final boolean seeThrough;
    public final int lineWidth;
    public final float scale;
    public final float viewRange;

    public record Palette(int fill, int outline, int text) {}

    private final Map<Trigger.Category, Palette> palettes = new EnumMap<>(Trigger.Category.class);
    /** Species that may bubble; absent means disabled. */
    private final Set<Species> species = EnumSet.noneOf(Species.class);
    /** Weight of each personality when a random one is picked. */
    private final Map<Personality, Integer> weights = new EnumMap<>(Personality.class);
    /** Disabled triggers; a disabled group trigger disables its members. */
    private final Set<Trigger> disabledTriggers = EnumSet.noneOf(Trigger.class);
    private final Set<String> disabledWorlds = new HashSet<>();

    public Settings(YamlTree c, Consumer<String> warn) {
        // Lowercased so "EN" matches the file lang/en.yml.
        language = c.string("language", "en").toLowerCase(Locale.ROOT);
        debug = c.bool("debug", false);

        // Only the word "owner", in any letter case, turns this on; any other value means everyone
        // sees bubbles.
        ownerOnly = "owner".equalsIgnoreCase(c.string("visibility", "all"));
        // The lower bound of 0.05 also means the division in randomIntervalMs never divides by
        // zero.
        frequency = clamp(c.number("frequency", 1.0), 0.05, 10.0);
        // Seconds become ticks at 20 per second: 4.0 gives 80, and the 1 to 30 range gives 20 to
        // 600 ticks.
        displayTicks = (int) Math.round(clamp(c.number("display-seconds", 4.0), 1, 30) * 20.0);

        long min = (long) (clamp(c.number("min-interval", 30.0), 1, 3600) * 1000.0);
        long max = (long) (clamp(c.number("max-interval", 75.0), 1, 3600) * 1000.0);
        // Reversed bounds are swapped: min-interval 90 and max-interval 60 give 60000 to 90000 ms.
        minIntervalMs = Math.min(min, max);
        maxIntervalMs = Math.max(min, max);

        idleChance = clamp(c.number("idle-chance", 0.12), 0.0, 1.0);
        // There is no upper bound, and the cast truncates, so 2.9 becomes 2 and anything below 1
        // becomes 1.
        maxBubblesPerPlayer = (int) Math.max(1, c.number("max-bubbles-per-player", 3.0));
        ownerMinGapMs = (long) (clamp(c.number("owner-min-gap", 4.0), 0, 600) * 1000.0);
        maxSameReaction = (int) Math.max(1, c.number("max-same-reaction", 2.0));
        urgentCooldownMs = (long) (clamp(c.number("urgent-cooldown", 15.0), 2, 3600) * 1000.0);
        reactionGapMs = (long) (clamp(c.number("reaction-gap", 5.0), 0, 600) * 1000.0);
        ownerRange = clamp(c.number("owner-range", 24.0), 4, 32);
        speciesLineChance = clamp(c.number("species-line-chance", 0.35), 0.0, 1.0);

        pettingEnabled = c.bool("petting.enabled", true);
        pettingHearts = c.bool("petting.hearts", true);
        // With petting disabled, the swap-key and sneak-click options are forced off; hearts are
        // not forced off.
        pettingSwapKey = pettingEnabled && c.bool("petting.swap-key", true);
        pettingSneakClick = pettingEnabled && c.bool("petting.sneak-click", true);

        for (Trigger.Category category : Trigger.Category.values()) {
            String[] d = DEFAULT_COLORS.get(category);
            String base = "bubble-style.colors." + category.id() + ".";
            // Fill and outline get a fully opaque top byte ("#FFFFFF" becomes 0xFFFFFFFF); text
            // keeps a zero top byte.
            palettes.put(category, new Palette(
                    0xFF000000 | rgb(c.string(base + "fill", d[0]), d[0], base + "fill", warn),
                    0xFF000000 | rgb(c.string(base + "outline", d[1]), d[1], base + "outline", warn),
                    rgb(c.string(base + "text", d[2]), d[2], base + "text", warn)));
        }
        tail = c.bool("bubble-style.tail", true);
        animation = c.bool("bubble-style.animation", true);
        seeThrough = c.bool("bubble-style.see-through", false);
        lineWidth = (int) Math.max(40, c.number("bubble-style.line-width", 150.0));
        scale = (float) clamp(c.number("bubble-style.scale", 1.0), 0.2, 4.0);
        // The range in blocks is divided by 64, so the default 32 is stored as 0.5.
        viewRange = (float) (clamp(c.number("bubble-style.view-range", 32.0), 4, 128) / 64.0);

        for (Species s : Species.values()) {
            // A species can bubble unless its key is set to false.
            if (c.bool("species." + s.id(), true)) species.add(s);
        }
        for (Personality p : Personality.values()) {
            // Negative weights become 0, and a personality with weight 0 is never picked.
            weights.put(p, (int) Math.max(0, c.number("personality-weights." + p.id(), 20.0)));
        }
        // Without this reset, a total of 0 would make nextInt(total) in randomPersonality throw
        // IllegalArgumentException.
        if (weights.values().stream().mapToInt(Integer::intValue).sum() <= 0) {
            warn.accept("All personality-weights are 0; every personality gets the same chance.");
            weights.replaceAll((personality, w) -> 1);
        }
        for (String id : c.strings("disabled-triggers")) {
            // Ids are trimmed before lookup; unknown ones are reported and skipped.
            Trigger t = Trigger.byId(id.trim());
            if (t == null) {
                warn.accept("Unknown trigger in disabled-triggers: " + id);
                continue;
            }
            disabledTriggers.add(t);
        }
        // World ids are stored exactly as written, and worldDisabled matches them exactly.
        disabledWorlds.addAll(c.strings("disabled-worlds"));
    }

    public Palette palette(Trigger.Category category) { return palettes.get(category); }

    public boolean speciesEnabled(Species s) { return species.contains(s); }

    public boolean triggerDisabled(Trigger t) {
        return disabledTriggers.contains(t) || disabledTriggers.contains(t.group());
    }

    public boolean worldDisabled(String worldId) { return disabledWorlds.contains(worldId); }

    public Personality randomPersonality() {
        int total = weights.values().stream().mapToInt(Integer::intValue).sum();
        // The roll falls in [0, total) and is walked through the weights in enum order. With
        // weights 20, 20, 20 and roll 25, the first step leaves 5 and the second goes below zero,
        // so the second personality is picked.
        int roll = ThreadLocalRandom.current().nextInt(total);
        for (Map.Entry<Personality, Integer> e : weights.entrySet()) {
            roll -= e.getValue();
            if (roll < 0) return e.getKey();
        }
        return Personality.LOYAL;
    }

    public long randomIntervalMs() {
        // Both bounds are inclusive, which is why nextLong gets max + 1.
        long base = minIntervalMs == maxIntervalMs
                ? minIntervalMs
                : ThreadLocalRandom.current().nextLong(minIntervalMs, maxIntervalMs + 1);
        // Higher frequency means shorter gaps: base 60000 with frequency 2.0 gives 30000 ms.
        return (long) (base / frequency);
    }

    /**
     * Each array holds fill, outline and text, in that order, as "#RRGGBB".
     */
    private static final Map<Trigger.Category, String[]> DEFAULT_COLORS = Map.of(
            Trigger.Category.THOUGHT, new String[] {"#FFFFFF", "#3B3347", "#2B2533"},
            Trigger.Category.LOVE, new String[] {"#FFF0F4", "#B53A63", "#3D2030"},
            Trigger.Category.FOOD, new String[] {"#FFF6E2", "#9C5D2C", "#3B2617"},
            Trigger.Category.DANGER, new String[] {"#FFEDEA", "#C0392B", "#3D1512"});

    private static int rgb(String raw, String fallback, String key, Consumer<String> warn) {
        try {
            // An 8-digit value drops its first two digits, so "#80FF0000" is read as "FF0000".
            String hex = raw.trim().replace("#", "");
            if (hex.length() == 8) hex = hex.substring(2);
            // Any other length, or a parse failure caught below, ends in the warning and the
            // default.
            if (hex.length() == 6) return Integer.parseInt(hex, 16);
        } catch (RuntimeException ignored) {
            // fall through to the default
        }
        warn.accept("Invalid color for " + key + ": '" + raw + "'. Using " + fallback + ".");
        // The default is parsed after its leading '#' is skipped.
        return Integer.parseInt(fallback.substring(1), 16);
    }

    private static double clamp(double v, double min, double max) {
        return Math.max(min, Math.min(max, v));
    }
}
