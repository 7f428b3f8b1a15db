// Stand-in for the Paper server API (see README): an advancement; null display = recipe unlock.
package org.bukkit.advancement;

import io.papermc.paper.advancement.AdvancementDisplay;

public interface Advancement {
    AdvancementDisplay getDisplay();
}
