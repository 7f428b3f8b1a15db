// Stand-in for the Paper server API (see README): a cat.
package org.bukkit.entity;

public class Cat extends Tameable implements Sittable {
}
