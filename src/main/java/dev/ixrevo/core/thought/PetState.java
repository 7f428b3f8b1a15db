package dev.ixrevo.core.thought;

import dev.ixrevo.core.Trigger;
import dev.ixrevo.core.platform.PetView;

import java.util.EnumMap;
import java.util.Map;

/** Per-pet bookkeeping, keyed by the group form of the trigger. */
final class PetState {

    /** Window in which a repeated trigger extends its streak. */
    private static final long STREAK_WINDOW_MS = 3 * 60_000;

    /**
     * Every map here is keyed by trigger.group(), so triggers in one group share a cooldown, last
     * line and streak.
     */
    private final Map<Trigger, Long> cooldownUntil = new EnumMap<>(Trigger.class);
    private final Map<Trigger, String> lastLine = new EnumMap<>(Trigger.class);
    private final Map<Trigger, Integer> streak = new EnumMap<>(Trigger.class);
    private final Map<Trigger, Long> streakAt = new EnumMap<>(Trigger.class);

    long lastTouched;
    /** When this pet last showed a bubble. */
    long lastBubbleAt;
    long nextAmbientAt;
    long lastHappyAt;
    long returnedUntil;
    /**
     * A value of -1 means nothing has been said yet.
     */
    long nightSaidDay = -1;
    long dawnSaidDay = -1;
    boolean rainSaid;
    boolean thunderSaid;
    PetView.Dimension dimension;
    /**
     * Boolean because PetView.sitting() may be null.
     */
    Boolean wasSitting;

    String lastThought;

    boolean onCooldown(Trigger trigger, long now) {
        // A missing entry counts as 0. The cooldown ends exactly at its stored time, since the
        // comparison is strict.
        return cooldownUntil.getOrDefault(trigger.group(), 0L) > now;
    }

    void setCooldown(Trigger trigger, long until) {
        cooldownUntil.put(trigger.group(), until);
    }

    void clearCooldown(Trigger trigger) {
        cooldownUntil.remove(trigger.group());
    }

    /** Streak count for the trigger's group, capped at 3; resets to 0 outside the window. */
    int bumpStreak(Trigger trigger, long now) {
        Trigger group = trigger.group();
        long last = streakAt.getOrDefault(group, 0L);
        // Within the window, successive bumps give 1, 2, 3, 3. The window runs from the previous
        // bump, so steady repeats keep the streak alive. The first bump, or any bump after a gap
        // of 3 minutes or more, gives 0.
        int value = now - last < STREAK_WINDOW_MS
                ? Math.min(3, streak.getOrDefault(group, 0) + 1)
                : 0;
        streak.put(group, value);
        streakAt.put(group, now);
        return value;
    }

    String lastLine(Trigger trigger) {
        return lastLine.get(trigger.group());
    }

    void setLastLine(Trigger trigger, String line) {
        lastLine.put(trigger.group(), line);
    }
}
