// Stand-in for the Paper server API (see README): only the causes a teleport names.
package org.bukkit.event.player;

public class PlayerTeleportEvent {
    public enum TeleportCause { PLUGIN }
}
