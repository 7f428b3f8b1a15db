// Stand-in for the Paper server API (see README): a donkey.
package org.bukkit.entity;

public class Donkey extends Tameable {
}
