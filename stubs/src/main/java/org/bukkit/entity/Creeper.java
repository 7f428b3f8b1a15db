// Stand-in for the Paper server API (see README): a creeper.
package org.bukkit.entity;

public class Creeper extends LivingEntity implements Enemy {
}
