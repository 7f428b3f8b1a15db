/*
 * Pet characters, each with a lower-case id taken from its constant name; byId maps an id back
 * ignoring case and returns null for null or unknown ids.
 */
package dev.ixrevo.core;

import java.util.Locale;

/**
 * A pet's character.
 */
public enum Personality {
    LOYAL,
    DRAMA,
    GRUMPY,
    PHILOSOPHER,
    GLUTTON;

    private final String id = name().toLowerCase(Locale.ROOT);

    public String id() {
        return id;
    }

    public static Personality byId(String id) {
        if (id == null) return null;
        for (Personality p : values()) {
            if (p.id.equalsIgnoreCase(id)) return p;
        }
        return null;
    }
}
