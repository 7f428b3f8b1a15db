// Stand-in for the Paper server API (see README): a tameable animal. Sitting is kept here for
// the kinds that are Sittable.
package org.bukkit.entity;

import java.util.UUID;

public class Tameable extends LivingEntity implements Ageable {
    private UUID owner;
    private boolean sitting;
    private boolean adult = true;

    public boolean isTamed() { return owner != null; }
    public UUID getOwnerUniqueId() { return owner; }
    /** Tames the animal to the player; null makes it wild again. */
    public void setOwner(Player player) { owner = player == null ? null : player.getUniqueId(); }
    public boolean isSitting() { return sitting; }
    public void setSitting(boolean sitting) { this.sitting = sitting; }
    @Override public boolean isAdult() { return adult; }
    public void setBaby() { adult = false; }
}
