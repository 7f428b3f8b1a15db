// Stand-in for the Paper server API (see README): flags that change what a teleport keeps.
package io.papermc.paper.entity;

public interface TeleportFlag {
    enum EntityState implements TeleportFlag {
        /** The entity's riders come along instead of refusing the teleport. */
        RETAIN_PASSENGERS
    }
}
