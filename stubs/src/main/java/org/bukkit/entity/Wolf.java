// Stand-in for the Paper server API (see README): a wolf.
package org.bukkit.entity;

public class Wolf extends Tameable implements Sittable {
}
