/*
 * Checks two time-based counters. PetState.bumpStreak returns how many earlier thoughts of the
 * same trigger group came close enough before this one. OwnerState.takeCrowdSlot lets at most a
 * given number of thoughts from one group through within ten seconds. Times are passed in as
 * milliseconds, so the tests need no clock.
 */
package dev.ixrevo.core.thought;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ixrevo.core.Trigger;

import org.junit.jupiter.api.Test;

class ThoughtStateTest {

    @Test
    void streaksGrowWithinThreeMinutesPerGroupAndReset() {
        PetState state = new PetState();
        long start = 1_800_000_000_000L, minute = 60_000;
        assertEquals(0, state.bumpStreak(Trigger.HOSTILE_NEARBY, start));
        // Creeper and nearby share a group, so the streak grows across them; the gaps of one and
        // two minutes keep it going.
        assertEquals(1, state.bumpStreak(Trigger.HOSTILE_CREEPER, start + minute));
        assertEquals(2, state.bumpStreak(Trigger.HOSTILE_NEARBY, start + 3 * minute));
        assertEquals(3, state.bumpStreak(Trigger.HOSTILE_NEARBY, start + 4 * minute));
        // The streak stops growing at 3.
        assertEquals(3, state.bumpStreak(Trigger.HOSTILE_NEARBY, start + 5 * minute));
        assertEquals(0, state.bumpStreak(Trigger.PET_ON_FIRE, start + 5 * minute));
        // Three minutes after the last hostile bump at +5, the streak starts over at 0.
        assertEquals(0, state.bumpStreak(Trigger.HOSTILE_NEARBY, start + 8 * minute));
    }

    @Test
    void theCrowdCapCountsAGroupInATenSecondWindow() {
        OwnerState owner = new OwnerState();
        long start = 1_800_000_000_000L;
        assertTrue(owner.takeCrowdSlot(Trigger.HOSTILE_NEARBY, start, 2));
        // Creeper joins nearby's group, so two of two slots are used, while rain belongs to
        // another group and still passes.
        assertTrue(owner.takeCrowdSlot(Trigger.HOSTILE_CREEPER, start + 1000, 2));
        assertTrue(owner.takeCrowdSlot(Trigger.RAIN, start + 1000, 2));
        // Exactly 10 000 ms after the first slot it still counts; one millisecond later it has
        // left the window.
        assertFalse(owner.takeCrowdSlot(Trigger.HOSTILE_NEARBY, start + 10_000, 2));
        assertTrue(owner.takeCrowdSlot(Trigger.HOSTILE_NEARBY, start + 10_001, 2));
        // A cap of 0 refuses every request.
        assertFalse(owner.takeCrowdSlot(Trigger.RAIN, start + 1000, 0));
    }
}
