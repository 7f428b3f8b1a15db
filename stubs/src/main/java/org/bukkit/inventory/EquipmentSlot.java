// Stand-in for the Paper server API (see README): the hands.
package org.bukkit.inventory;

public enum EquipmentSlot { HAND, OFF_HAND }
