// Stand-in for the Paper server API (see README): two animals bred.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class EntityBreedEvent extends Event implements Cancellable {
    private final LivingEntity mother;
    private final LivingEntity father;

    public EntityBreedEvent(LivingEntity mother, LivingEntity father) {
        this.mother = mother;
        this.father = father;
    }

    public LivingEntity getMother() { return mother; }
    public LivingEntity getFather() { return father; }
}
