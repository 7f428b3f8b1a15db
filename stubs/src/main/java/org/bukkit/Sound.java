// Stand-in for the Paper server API (see README): the sounds the plugin plays.
package org.bukkit;

public enum Sound { ENTITY_CAT_PURR, ENTITY_PARROT_AMBIENT, ENTITY_WOLF_PANT }
