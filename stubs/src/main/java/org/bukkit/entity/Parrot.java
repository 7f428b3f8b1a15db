// Stand-in for the Paper server API (see README): a parrot.
package org.bukkit.entity;

public class Parrot extends Tameable implements Sittable {
}
