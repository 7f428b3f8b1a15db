// Stand-in for the Paper server API (see README): a player tamed an animal.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class EntityTameEvent extends Event implements Cancellable {
    private final LivingEntity entity;
    private final Entity owner;

    public EntityTameEvent(LivingEntity entity, Entity owner) {
        this.entity = entity;
        this.owner = owner;
    }

    public LivingEntity getEntity() { return entity; }
    public Entity getOwner() { return owner; }
}
