// Stand-in for the Paper server API (see README): a horse.
package org.bukkit.entity;

public class Horse extends Tameable {
}
