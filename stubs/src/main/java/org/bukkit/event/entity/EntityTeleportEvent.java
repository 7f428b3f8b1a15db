// Stand-in for the Paper server API (see README): an entity teleported.
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class EntityTeleportEvent extends Event implements Cancellable {
    private final Entity entity;
    private final Location from;
    private final Location to;

    public EntityTeleportEvent(Entity entity, Location from, Location to) {
        this.entity = entity;
        this.from = from;
        this.to = to;
    }

    public Entity getEntity() { return entity; }
    public Location getFrom() { return from; }
    /**
     * Bukkit adds setFrom and setTo; here both ends stay fixed.
     */
    public Location getTo() { return to; }
}
