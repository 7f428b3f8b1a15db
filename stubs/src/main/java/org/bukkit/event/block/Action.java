// Stand-in for the Paper server API (see README): kinds of click.
package org.bukkit.event.block;

public enum Action { RIGHT_CLICK_BLOCK }
