// Stand-in for the Paper server API (see README): an entity that is a baby or an adult.
package org.bukkit.entity;

public interface Ageable {
    boolean isAdult();
}
