package dev.ixrevo.core.thought;

import dev.ixrevo.core.Trigger;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Crowd-control bookkeeping for one owner. */
final class OwnerState {

    /**
     * A fixed window, not a sliding one: a new window starts at the first call more than 10 s
     * after the current one began.
     */
    private static final long CROWD_WINDOW_MS = 10_000;
    private static final int RECENT_LINES = 6;

    /** Per trigger group: window start and reactions counted in it. */
    private final Map<Trigger, long[]> crowd = new EnumMap<>(Trigger.class);
    /** Lines recently shown by this owner's pets. */
    private final Deque<String> recentLines = new ArrayDeque<>();
    /** When any of this owner's pets last showed a bubble. */
    private long lastBubbleAt;

    synchronized long lastBubbleAt() {
        return lastBubbleAt;
    }

    synchronized void bubbleShown(long now, String line) {
        lastBubbleAt = now;
        recentLines.addLast(line);
        // Keeps only the newest six lines, dropping the oldest first.
        while (recentLines.size() > RECENT_LINES) {
            recentLines.removeFirst();
        }
    }

    synchronized Set<String> recentLines() {
        // Returns a copy, so callers can read it without holding this lock.
        return new HashSet<>(recentLines);
    }

    /** True if another pet may react to this trigger within the crowd cap. */
    synchronized boolean takeCrowdSlot(Trigger trigger, long now, int max) {
        // Keyed by group, so all triggers in one group share a single cap.
        long[] w = crowd.computeIfAbsent(trigger.group(), t -> new long[2]);
        // Strictly greater: with a window started at 1000, a call at 11000 still counts in it and
        // one at 11001 starts a new window.
        if (now - w[0] > CROWD_WINDOW_MS) {
            w[0] = now;
            w[1] = 0;
        }
        // A max of zero or less never grants a slot.
        if (w[1] >= max) return false;
        w[1]++;
        return true;
    }
}
