// Stand-in for the Paper server API (see README): an ARGB colour.
package org.bukkit;

public record Color(int asARGB) {
    public static Color fromARGB(int argb) { return new Color(argb); }
}
