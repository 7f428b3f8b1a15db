// Stand-in for the Paper server API (see README): a loaded plugin.
package org.bukkit.plugin;

public interface Plugin {
    String getName();
}
