// Stand-in for the Paper server API (see README): an entity with health, a killer and a last
// damage cause. With no terrain, nothing blocks a line of sight within one world.
package org.bukkit.entity;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.event.entity.EntityDamageEvent;

public class LivingEntity extends Entity {
    private final AttributeInstance maxHealth = new AttributeInstance(20);
    private double health = 20;
    private Player killer;
    private EntityDamageEvent lastDamageCause;

    public double getHealth() { return health; }
    public void setHealth(double health) { this.health = health; }
    public AttributeInstance getAttribute(Attribute attribute) { return attribute == Attribute.MAX_HEALTH ? maxHealth : null; }
    public Player getKiller() { return killer; }
    public void setKiller(Player killer) { this.killer = killer; }
    public EntityDamageEvent getLastDamageCause() { return lastDamageCause; }
    public void setLastDamageCause(EntityDamageEvent cause) { lastDamageCause = cause; }
    public boolean hasLineOfSight(Entity other) { return other.getWorld() == getWorld(); }

    @Override
    public boolean isDead() { return super.isDead() || health <= 0; }
}
