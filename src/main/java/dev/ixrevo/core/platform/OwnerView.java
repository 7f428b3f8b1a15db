/*
 * Holds the owner's identity, world, position, health, hunger, sleep and glide flags and held
 * items for the core, and measures how far a pet is from the owner.
 */
package dev.ixrevo.core.platform;

import java.util.UUID;

/** Read-only view of the owner, for the platform-neutral core. */
public record OwnerView(
        UUID id,
        String name,
        String worldId,
        double x, double y, double z,
        double healthRatio,
        int foodLevel,           // 0–20
        boolean sleeping,
        boolean gliding,
        String mainHand,
        String offHand
) {
    public double distanceTo(PetView pet) {
        // A pet in another world gets positive infinity, so any distance limit fails; otherwise
        // offsets of 3, 0, 4 give 5.
        if (!worldId.equals(pet.worldId())) return Double.POSITIVE_INFINITY;
        double dx = pet.x() - x;
        double dy = pet.y() - y;
        double dz = pet.z() - z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}
