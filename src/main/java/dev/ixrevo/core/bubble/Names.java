package dev.ixrevo.core.bubble;

import dev.ixrevo.core.config.LangStore;

import java.util.Locale;
import java.util.Set;

/**
 * Name rendering shared by every bubble producer: custom names win,
 * lang keys next, and otherwise a readable form of the id.
 */
public final class Names {

    /** Entity types {@code scary} must not flag. */
    private static final Set<String> NOT_SCARY =
            Set.of("enderman", "piglin", "zombified_piglin");

    private Names() {
    }

    /** False only for the types in {@link #NOT_SCARY}. */
    public static boolean scary(String entityTypeId) {
        // A null id throws, because a Set.of set rejects contains(null). Any other unlisted type
        // counts as scary.
        return !NOT_SCARY.contains(entityTypeId);
    }

    public static String mob(LangStore lang, String typeId, String customName) {
        // A non-blank custom name is returned as-is, without a lang lookup.
        if (customName != null && !customName.isBlank()) return customName;
        String name = lang.rawOrNull("names.mob." + typeId);
        return name != null ? name : readable(typeId);
    }

    public static String food(LangStore lang, String itemId) {
        // Null, empty and "air" all fall back to the generic.food text.
        if (itemId == null || itemId.isEmpty() || itemId.equals("air")) return lang.raw("generic.food");
        String name = lang.rawOrNull("names.food." + itemId);
        return name != null ? name : readable(itemId);
    }

    /** {@code shadow_pet} → {@code Shadow pet} — a readable default for unknown ids. */
    static String readable(String id) {
        String text = id.replace('_', ' ');
        // Only the first character is upper-cased; the rest keep their case.
        return text.isEmpty() ? text : text.substring(0, 1).toUpperCase(Locale.ROOT) + text.substring(1);
    }
}
