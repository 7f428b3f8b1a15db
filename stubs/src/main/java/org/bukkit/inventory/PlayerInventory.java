// Stand-in for the Paper server API (see README): what a player holds; an empty hand holds air.
package org.bukkit.inventory;

import java.util.EnumMap;
import java.util.Map;
import org.bukkit.Material;

public final class PlayerInventory {
    private final Map<EquipmentSlot, ItemStack> hands = new EnumMap<>(EquipmentSlot.class);

    public ItemStack getItem(EquipmentSlot slot) { return hands.getOrDefault(slot, new ItemStack(Material.AIR, 0)); }
    public void setItem(EquipmentSlot slot, ItemStack item) { hands.put(slot, item); }
    public ItemStack getItemInMainHand() { return getItem(EquipmentSlot.HAND); }
    public ItemStack getItemInOffHand() { return getItem(EquipmentSlot.OFF_HAND); }
}
