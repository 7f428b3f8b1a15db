// Stand-in for the Paper server API (see README): the particles the plugin spawns.
package org.bukkit;

public enum Particle { HEART }
