// Stand-in for the Paper server API (see README): an animal that can sit.
package org.bukkit.entity;

public interface Sittable {
    boolean isSitting();
}
