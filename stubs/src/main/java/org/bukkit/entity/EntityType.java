// Stand-in for the Paper server API (see README): an entity type, known by its key.
package org.bukkit.entity;

import org.bukkit.NamespacedKey;

public record EntityType(NamespacedKey getKey) {
}
