// Stand-in for the Paper server API (see README): a projectile and whoever or whatever shot it.
package org.bukkit.entity;

public class Projectile extends Entity {
    private Object shooter;

    public Object getShooter() { return shooter; }
    public void setShooter(Object shooter) { this.shooter = shooter; }
}
