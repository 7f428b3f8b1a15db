// Stand-in for the Paper server API (see README): an entity exploded.
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class EntityExplodeEvent extends Event implements Cancellable {
    private final Location location;

    public EntityExplodeEvent(Location location) {
        this.location = location;
    }

    public Location getLocation() { return location; }
}
