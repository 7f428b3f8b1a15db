// Stand-in for the Paper server API (see README): something that happened, handed to listeners.
// Only events that are Cancellable honour the cancelled flag.
package org.bukkit.event;

public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
