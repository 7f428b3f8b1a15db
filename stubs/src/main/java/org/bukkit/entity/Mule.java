// Stand-in for the Paper server API (see README): a mule.
package org.bukkit.entity;

public class Mule extends Tameable {
}
