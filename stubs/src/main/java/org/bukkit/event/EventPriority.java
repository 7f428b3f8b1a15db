// Stand-in for the Paper server API (see README): handler order, lowest first, monitor last.
package org.bukkit.event;

public enum EventPriority { NORMAL, HIGH, MONITOR }
