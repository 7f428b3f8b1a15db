// Stand-in for the Paper server API (see README): marks a hostile mob.
package org.bukkit.entity;

public interface Enemy {
}
