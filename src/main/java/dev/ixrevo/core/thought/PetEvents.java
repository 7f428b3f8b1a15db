/*
 * Turns platform event calls into ThoughtDirector reactions. Pet events aim at one pet and are
 * scheduled through platform.later with a fixed tick delay, some gated first by
 * ThoughtDirector.roll or the trigger's disabled setting. Owner events fan out through reactNearby
 * to the owner's pets around a point, closest first and staggered in time. A pet's death removes
 * its bubble and drops the director's state for it instead of reacting.
 */
package dev.ixrevo.core.thought;

import dev.ixrevo.core.Trigger;
import dev.ixrevo.core.platform.OwnerView;
import dev.ixrevo.core.platform.PetView;
import dev.ixrevo.core.platform.Platform;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Routes platform events to {@link ThoughtDirector} reactions, so the
 * platform listeners stay a pure event-to-call translation layer.
 */
public final class PetEvents {

    /** Block ids that count as treasure. */
    private static final Set<String> TREASURE = Set.of(
            "diamond_ore", "deepslate_diamond_ore",
            "emerald_ore", "deepslate_emerald_ore",
            "ancient_debris");

    /**
     * Search radius handed to petsNear around the event point.
     */
    private static final double NEAR = 12.0;

    private final Platform platform;
    private final ThoughtDirector director;

    public PetEvents(Platform platform, ThoughtDirector director) {
        this.platform = platform;
        this.director = director;
    }

    // Routing helpers: reactions go through the platform's later().
    private void reactLater(PetView pet, OwnerView owner, Trigger trigger,
                            ThoughtVars vars, int delayTicks) {
        // The reaction is queued rather than run now, so it happens delayTicks later for this pet.
        platform.later(pet, delayTicks, () -> director.react(pet, owner, trigger, vars));
    }

    private void reactNearby(OwnerView owner, double x, double y, double z,
                             Trigger trigger, ThoughtVars vars, int delayTicks) {
        // One disabled check and one roll gate the whole group, so either several nearby pets
        // react or none do.
        if (platform.settings().triggerDisabled(trigger) || !ThoughtDirector.roll(trigger)) {
            return;
        }
        // Copied into a new list so sorting never touches the list the platform returned.
        List<PetView> pets = new ArrayList<>(platform.petsNear(owner, x, y, z, NEAR));
        // Closest pets react first, up to maxSameReaction + 1 of them.
        pets.sort(Comparator.comparingDouble(
                p -> (p.x() - x) * (p.x() - x) + (p.y() - y) * (p.y() - y) + (p.z() - z) * (p.z() - z)));
        // Sorting uses squared distance, which gives the same order as true distance; with three
        // pets and maxSameReaction 1, n is 2, so the two closest react.
        int n = Math.min(pets.size(), platform.settings().maxSameReaction + 1);
        for (int i = 0; i < n; i++) {
            // Each further pet waits 6 more ticks: with a base of 4, pets react at 4, 10 and 16
            // ticks.
            reactLater(pets.get(i), owner, trigger, vars, delayTicks + i * 6);
        }
    }

    private void reactNearby(OwnerView owner, Trigger trigger, ThoughtVars vars) {
        // Owner-centred events use the owner's position and a 4-tick base delay.
        reactNearby(owner, owner.x(), owner.y(), owner.z(), trigger, vars, 4);
    }

    public void tamed(PetView pet, OwnerView owner) {
        // Runs before scheduling so the pet has a personality when TAMED reacts.
        director.ensurePersonality(pet);
        reactLater(pet, owner, Trigger.TAMED, ThoughtVars.NONE, 8);
    }

    public void fed(PetView pet, OwnerView owner, String foodId) {
        // Feeding is never rolled; the reaction is scheduled one tick later.
        reactLater(pet, owner, Trigger.FED, ThoughtVars.food(foodId), 1);
    }

    public void petted(PetView pet, OwnerView owner) {
        // Unlike the other pet events, this reacts at once, with no delay and no roll.
        director.react(pet, owner, Trigger.PETTED, ThoughtVars.NONE);
    }

    public void petHurt(PetView pet, OwnerView owner, boolean byOwner) {
        Trigger trigger = byOwner ? Trigger.HIT_BY_OWNER : Trigger.PET_HURT;
        if (ThoughtDirector.roll(trigger)) {
            reactLater(pet, owner, trigger, ThoughtVars.NONE, 2);
        }
    }

    public void petKilledMob(PetView pet, OwnerView owner, String mobName) {
        if (ThoughtDirector.roll(Trigger.PET_KILLED_MOB)) {
            reactLater(pet, owner, Trigger.PET_KILLED_MOB, ThoughtVars.mob(mobName), 5);
        }
    }

    public void petDied(PetView pet) {
        // No reaction on death; the bubble goes and the director forgets this pet id.
        platform.removeBubble(pet.id());
        director.forgetPet(pet.id());
    }

    public void teleported(PetView pet, OwnerView owner) {
        if (ThoughtDirector.roll(Trigger.TELEPORTED)) {
            reactLater(pet, owner, Trigger.TELEPORTED, ThoughtVars.NONE, 10);
        }
    }

    public void hadBaby(PetView parent, OwnerView owner, boolean first) {
        // A first baby reacts after 10 ticks, any later one after 30.
        reactLater(parent, owner, Trigger.HAD_BABY, ThoughtVars.NONE, first ? 10 : 30);
    }

    public void explosionNear(PetView pet, OwnerView owner) {
        // Explosions check only the disabled setting; there is no roll here.
        if (!platform.settings().triggerDisabled(Trigger.EXPLOSION)) {
            reactLater(pet, owner, Trigger.EXPLOSION, ThoughtVars.NONE, 6);
        }
    }

    public void ownerHurt(OwnerView owner) {
        reactNearby(owner, Trigger.OWNER_HURT, ThoughtVars.NONE);
    }

    public void ownerDied(OwnerView owner) {
        reactNearby(owner, Trigger.OWNER_DIED, ThoughtVars.NONE);
    }

    public void ownerKilledMob(OwnerView owner, String mobName) {
        reactNearby(owner, Trigger.OWNER_KILLED_MOB, ThoughtVars.mob(mobName));
    }

    public void ownerAte(OwnerView owner, String foodId) {
        reactNearby(owner, Trigger.OWNER_ATE, ThoughtVars.food(foodId));
    }

    public void ownerFished(OwnerView owner) {
        reactNearby(owner, Trigger.OWNER_FISHED, ThoughtVars.NONE);
    }

    public void ownerBrokeBlock(OwnerView owner, String blockId) {
        // Any block id outside TREASURE produces no reaction.
        if (TREASURE.contains(blockId)) {
            reactNearby(owner, Trigger.OWNER_FOUND_TREASURE, ThoughtVars.NONE);
        }
    }

    public void ownerAdvancement(OwnerView owner) {
        // Longer delay than the other owner events
        reactNearby(owner, owner.x(), owner.y(), owner.z(),
                Trigger.OWNER_ADVANCEMENT, ThoughtVars.NONE, 30);
    }

    public void ownerPlayedMusic(OwnerView owner, double x, double y, double z) {
        // Pets near the music source react, not those near the player
        reactNearby(owner, x, y, z, Trigger.MUSIC, ThoughtVars.NONE, 10);
    }
}
