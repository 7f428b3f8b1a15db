// Stand-in for the Paper server API (see README): a boat.
package org.bukkit.entity;

public class Boat extends Entity {
}
