package dev.ixrevo.core.thought;

import dev.ixrevo.core.Personality;
import dev.ixrevo.core.Species;
import dev.ixrevo.core.Trigger;
import dev.ixrevo.core.bubble.Bubble;
import dev.ixrevo.core.bubble.BubbleDesigner;
import dev.ixrevo.core.bubble.Names;
import dev.ixrevo.core.config.LangStore;
import dev.ixrevo.core.config.Settings;
import dev.ixrevo.core.platform.OwnerView;
import dev.ixrevo.core.platform.PetView;
import dev.ixrevo.core.platform.Platform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Decides when a pet thinks out loud and what it says.
 *
 * <p>Every poll the platform hands us a {@link PetView} and an {@link
 * OwnerView}; we turn the pair into at most one {@link Bubble}:
 *
 * <ol>
 *   <li>{@link #updateMemory memories} are updated first: sitting since when,
 *       when the owner was last seen, weather already mentioned.</li>
 *   <li><b>State triggers</b> are tried in {@link Trigger#STATE_ORDER} order.
 *       The first one that speaks, or that runs into the bubble cap, ends the
 *       poll.</li>
 * </ol>
 *
 * <p>Whether a thought may be shown right now is decided in {@link #gate}.
 */
public final class ThoughtDirector {

    /** Absence this long counts as the owner having been away. */
    private static final long AWAY_MS = 10 * 60 * 1000L;
    /** Sitting this long means the pet is waiting on you, not satisfied. */
    private static final long SITTING_LONG_MS = 10 * 60 * 1000L;
    /** How long a fed or petted pet counts as happy. */
    private static final long HAPPY_MS = 2 * 60 * 1000L;
    /** Forget per-pet state this long after it was last used. */
    private static final long STATE_TTL_MS = 30 * 60 * 1000L;
    /**
     * Distance for owner-facing checks (returned, low health, hungry), in the same units as
     * owner.distanceTo and ownerRange.
     */
    private static final double CLOSE_RANGE = 16.0;

    private final Platform platform;
    private final Map<UUID, PetState> pets = new ConcurrentHashMap<>();
    private final Map<UUID, OwnerState> owners = new ConcurrentHashMap<>();

    public ThoughtDirector(Platform platform) {
        this.platform = platform;
    }

    /** A pet that may be mentioned as a friend: who they are and where. */
    public record Friend(UUID id, String name, String worldId, double x, double y, double z) {
        public static Friend of(PetView pet) {
            return new Friend(pet.id(), pet.plainName(), pet.worldId(), pet.x(), pet.y(), pet.z());
        }
    }

    /** What a reaction did, for anyone who wanted to tell the player about it. */
    public enum Result {
        /** A bubble went up. */
        SHOWN,
        /** Muted, off, too far away, invisible, or not allowed to interrupt. */
        BLOCKED,
        /** The player already has as many bubbles on screen as allowed. */
        CAPPED,
        /** No line is configured for the trigger. */
        NO_LINE
    }

    /**
     * tryThink maps CLOSED to Result.BLOCKED and CAPPED to Result.CAPPED.
     */
    private enum Gate {
        /** Nothing stops us. */
        OPEN,
        /** Not now: disabled, on cooldown, too soon, or another bubble is showing. */
        CLOSED,
        /** The player's screen is full; try again when something closes. */
        CAPPED
    }

    /** A trigger that fired, with the values its line may use. */
    private record Match(Trigger trigger, ThoughtVars vars) {
        /**
         * NONE leaves every placeholder on its generic fallback text.
         */
        static Match of(Trigger trigger) {
            return new Match(trigger, ThoughtVars.NONE);
        }
    }

    // ---- the voluntary side -----------------------------------------------

    /**
     * Decides whether this pet should speak, and speaks for it if so.
     */
    public void evaluate(PetView pet, OwnerView owner, List<Friend> friends) {
        Settings settings = platform.settings();
        if (!pet.alive() || !settings.speciesEnabled(pet.species()) || settings.worldDisabled(pet.worldId())) {
            return;
        }
        // One clock reading serves memories and tests; tryThink and react read their own.
        long now = System.currentTimeMillis();
        ensurePersonality(pet);
        PetState state = state(pet.id(), now);
        double distance = owner.distanceTo(pet);

        // Memories first: they must form whether or not we end up speaking.
        Trigger sat = updateMemory(pet, state, distance, now);

        // Muted, invisible or far-away pets stay quiet.
        if (pet.muted() || distance > settings.ownerRange || pet.invisible()) {
            return;
        }

        // Sitting down or standing up gets its own chance to speak.
        if (sat != null && distance <= 6.0 && roll(sat)) {
            if (tryThink(pet, owner, sat, ThoughtVars.NONE, false) == Result.SHOWN) {
                return;
            }
        }

        // Owner state is created on first use and shared by all of that owner's pets.
        OwnerState ownerState = owners.computeIfAbsent(owner.id(), id -> new OwnerState());

        // State triggers in priority order; the first that speaks or hits the cap ends the poll.
        for (Trigger trigger : Trigger.STATE_ORDER) {
            // Gating before test skips the test for triggers that cannot show. tryThink gates
            // again before showing.
            Gate gate = gate(pet.id(), state, ownerState, owner.id(), trigger, now);
            // The bubble cap is per owner, so a full screen ends the poll instead of trying lower
            // triggers.
            if (gate == Gate.CAPPED) {
                return;
            }
            if (gate == Gate.CLOSED) {
                continue;
            }
            // The match may name a different trigger (HOSTILE_CREEPER), which tryThink gates and
            // cools down under its own name.
            Match match = test(trigger, pet, owner, friends, state, distance, now);
            if (match == null) {
                continue;
            }
            Result result = tryThink(pet, owner, match.trigger, match.vars, false);
            if (result == Result.SHOWN || result == Result.CAPPED) {
                return;
            }
        }
    }

    /**
     * Updates the pet's memories and notices the one transition worth reacting to.
     *
     * @return {@link Trigger#SAT_DOWN} / {@link Trigger#STOOD_UP} on a real change, else null
     */
    private Trigger updateMemory(PetView pet, PetState state, double distance, long now) {
        PetView.Dimension dimension = pet.dimension();
        // When the dimension changes, including the first poll, the arrival cooldowns are cleared
        // so those lines can show again.
        if (state.dimension != dimension) {
            state.dimension = dimension;
            // A dimension change makes the arrival lines fresh again.
            state.clearCooldown(Trigger.IN_NETHER);
            state.clearCooldown(Trigger.IN_END);
        }

        // Rain that stops stops. A fresh storm is news again.
        if (!pet.storming()) {
            state.rainSaid = false;
            state.thunderSaid = false;
        } else if (!pet.thundering()) {
            state.thunderSaid = false;
        }

        // Noticing you again after a long absence gets remembered for a while.
        if (distance <= CLOSE_RANGE) {
            long seen = pet.ownerSeen();
            // seen == 0 means never seen, which never counts as a return. The check reads the old
            // value before it is refreshed below.
            if (seen > 0 && now - seen >= AWAY_MS) {
                state.returnedUntil = now + 20_000L;
            }
            // ownerSeen is refreshed at most every 30 s while close, so an absence is measured
            // from up to 30 s before the owner actually left.
            if (now - seen > 30_000) {
                pet.setOwnerSeen(now);
            }
        }

        // Track when sitting started and report a change of posture.
        Boolean sitting = pet.sitting();
        Trigger transition = null;
        // A null posture leaves sitSince and wasSitting untouched.
        if (sitting != null) {
            long since = pet.sitSince();
            if (sitting && since == 0) {
                pet.setSitSince(now);
            } else if (!sitting && since != 0) {
                pet.setSitSince(0L);
            }
            // The first known posture only sets wasSitting. A transition needs an earlier value to
            // differ from.
            if (state.wasSitting != null && state.wasSitting != sitting) {
                transition = sitting ? Trigger.SAT_DOWN : Trigger.STOOD_UP;
            }
            state.wasSitting = sitting;
        }
        return transition;
    }

    // ---- the decisions ----------------------------------------------------

    private Match test(Trigger trigger, PetView pet, OwnerView owner, List<Friend> friends,
                       PetState state, double distance, long now) {
        Settings settings = platform.settings();
        boolean overworld = pet.dimension() == PetView.Dimension.OVERWORLD;
        long time = pet.dayTime();
        return switch (trigger) {
            case PET_ON_FIRE -> pet.onFire() ? Match.of(trigger) : null;
            case PET_LOW_HEALTH -> pet.healthRatio() < 0.30 ? Match.of(trigger) : null;
            case OWNER_LOW_HEALTH -> distance <= CLOSE_RANGE
                    && owner.healthRatio() > 0 && owner.healthRatio() < 0.25 ? Match.of(trigger) : null;
            case HOSTILE_NEARBY -> {
                PetView.Hostile hostile = pet.nearestHostile();
                if (hostile == null) {
                    yield null;
                }
                // A creeper has lines of its own.
                Trigger shown = hostile.creeper() ? Trigger.HOSTILE_CREEPER : trigger;
                yield new Match(shown, ThoughtVars.mob(hostile.name()));
            }
            case OWNER_RETURNED -> state.returnedUntil > now ? Match.of(trigger) : null;
            case IN_NETHER -> pet.dimension() == PetView.Dimension.NETHER ? Match.of(trigger) : null;
            case IN_END -> pet.dimension() == PetView.Dimension.END ? Match.of(trigger) : null;
            case IN_WATER -> pet.inWater() ? Match.of(trigger) : null;
            case OWNER_HOLDS_FOOD -> {
                if (distance > 6.0) {
                    yield null;
                }
                // Main hand first, then off hand; only food this species likes counts.
                Species species = pet.species();
                String food = species.likes(owner.mainHand()) ? owner.mainHand()
                        : species.likes(owner.offHand()) ? owner.offHand() : null;
                yield food == null ? null : new Match(trigger, ThoughtVars.food(food));
            }
            case OWNER_HUNGRY -> distance <= CLOSE_RANGE && owner.foodLevel() <= 6 ? Match.of(trigger) : null;
            case SITTING_LONG -> {
                long since = pet.sitSince();
                yield since > 0 && now - since >= SITTING_LONG_MS ? Match.of(trigger) : null;
            }
            case OWNER_SLEEPING -> owner.sleeping() ? Match.of(trigger) : null;
            case IN_BOAT -> pet.inBoat() ? Match.of(trigger) : null;
            case LEASHED -> pet.leashed() ? Match.of(trigger) : null;
            case THUNDER -> overworld && pet.storming() && pet.thundering()
                    && !state.thunderSaid ? Match.of(trigger) : null;
            case RAIN -> !state.rainSaid && pet.inRain() ? Match.of(trigger) : null;
            case OWNER_FLYING -> owner.gliding() ? Match.of(trigger) : null;
            case NIGHT -> overworld && time >= 13000 && time < 23000
                    && state.nightSaidDay != day(pet) ? Match.of(trigger) : null;
            case DAWN -> overworld && (time >= 23000 || time < 1000) && state.dawnSaidDay != dawnDay(pet)
                    ? Match.of(trigger) : null;
            case RIDDEN -> pet.riddenBy(owner.id()) ? Match.of(trigger) : null;
            case HIGH_ALTITUDE -> overworld && pet.y() > 200 ? Match.of(trigger) : null;
            case UNDERGROUND -> overworld && pet.y() < 40 && pet.skyLight() == 0 ? Match.of(trigger) : null;
            case COLD_BIOME -> overworld && pet.temperature() < 0.15 ? Match.of(trigger) : null;
            case HOT_BIOME -> overworld && pet.temperature() >= 1.5 ? Match.of(trigger) : null;
            case FRIEND_NEARBY -> {
                // The chance is rolled before the scan, so a failed roll costs no distance work.
                if (!roll(trigger)) {
                    yield null;
                }
                Friend nearest = null;
                // best holds a squared distance. For example, a friend 3 and 4 away on two axes
                // gives 9 + 16 = 25 and still counts.
                double best = 25.0; // five blocks
                for (Friend friend : friends) {
                    if (friend.id().equals(pet.id())
                            || !friend.worldId().equals(pet.worldId())) {
                        continue;
                    }
                    double d = (friend.x() - pet.x()) * (friend.x() - pet.x())
                            + (friend.y() - pet.y()) * (friend.y() - pet.y())
                            + (friend.z() - pet.z()) * (friend.z() - pet.z());
                    // With <=, a later friend at the same distance replaces an earlier one.
                    if (d <= best) {
                        best = d;
                        nearest = friend;
                    }
                }
                yield nearest == null ? null : new Match(trigger, ThoughtVars.friend(nearest.name()));
            }
            // frequency is capped at 1.0 here. With idleChance 0.02 and frequency 2.0 the chance
            // stays 0.02.
            case IDLE -> ThreadLocalRandom.current().nextDouble()
                    < settings.idleChance * Math.min(1.0, settings.frequency)
                    ? Match.of(trigger) : null;
            // Event triggers such as FED, PETTED, SAT_DOWN and STOOD_UP come through react or the
            // posture check, never from this loop.
            default -> null; // other triggers are not polled
        };
    }

    /** The Minecraft day number, for "once a night" triggers. */
    private static long day(PetView pet) {
        // Subtracting the time of day lands on the day's start. Game time 62000 with day time
        // 14000 gives 48000 / 24000 = 2.
        return (pet.gameTime() - pet.dayTime()) / 24000L;
    }

    /** Dawn counts by the morning the sun rises, not by midnight. */
    private static long dawnDay(PetView pet) {
        // Shifting by 1000 puts the dawn window (23000 up to 1000) in one number. Game times 71000
        // and 72500 both give 3, so a dawn that crosses midnight is said once.
        return (pet.gameTime() + 1000L) / 24000L;
    }

    /** Rolls the trigger's chance; a chance of 1.0 or more always passes. */
    static boolean roll(Trigger trigger) {
        // A chance of 1.0 or more passes without drawing a random number.
        return trigger.chance() >= 1.0 || ThreadLocalRandom.current().nextDouble() < trigger.chance();
    }

    // ---- the involuntary side — platforms report what they saw ------------

    /**
     * Makes one specific thought, for a thing the pet actually experienced,
     * such as being fed or petted.
     */
    public Result react(PetView pet, OwnerView owner, Trigger trigger, ThoughtVars vars) {
        Settings settings = platform.settings();
        if (!pet.alive() || !settings.speciesEnabled(pet.species()) || settings.worldDisabled(pet.worldId())) {
            return Result.BLOCKED;
        }
        if (pet.muted() || pet.invisible() || owner.distanceTo(pet) > settings.ownerRange) {
            return Result.BLOCKED;
        }
        ensurePersonality(pet);
        // Happiness is recorded before the bubble is attempted, so mood reads happy even when the
        // bubble is blocked or capped.
        if (trigger == Trigger.FED || trigger == Trigger.PETTED) {
            long now = System.currentTimeMillis();
            state(pet.id(), now).lastHappyAt = now;
        }
        return tryThink(pet, owner, trigger, vars, false);
    }

    /**
     * Forces a specific line, ignoring every restriction, with test values for
     * the placeholders.
     */
    public Result force(PetView pet, OwnerView owner, Trigger trigger) {
        // This path does not check alive, muted, range, world or species. "cooked_beef" fills the
        // food placeholder.
        ensurePersonality(pet);
        ThoughtVars vars = new ThoughtVars(platform.lang().raw("generic.test-mob"), null, "cooked_beef");
        return tryThink(pet, owner, trigger, vars, true);
    }

    // ---- deciding what and whether ----------------------------------------

    private Gate gate(UUID petId, PetState state, OwnerState ownerState, UUID ownerId, Trigger trigger, long now) {
        Settings settings = platform.settings();
        if (settings.triggerDisabled(trigger) || state.onCooldown(trigger, now)) {
            return Gate.CLOSED;
        }
        Trigger.Tier current = platform.bubbleTier(petId);
        boolean replacing = false;
        if (current != null) {
            // Only an urgent thought may replace a visible bubble, and never an urgent one.
            if (trigger.tier() == Trigger.Tier.URGENT && current != Trigger.Tier.URGENT) {
                replacing = true;
            } else {
                return Gate.CLOSED;
            }
        }
        switch (trigger.tier()) {
            case AMBIENT:
                if (now < state.nextAmbientAt || now - ownerState.lastBubbleAt() < settings.ownerMinGapMs) {
                    return Gate.CLOSED;
                }
                break;
            case REACTION:
                if (now - state.lastBubbleAt < settings.reactionGapMs) {
                    return Gate.CLOSED;
                }
                break;
            case URGENT:
                // Urgent thoughts ignore the configured gaps but keep at least 2 s between bubbles
                // of the same pet.
                if (now - state.lastBubbleAt < 2_000) {
                    return Gate.CLOSED;
                }
                break;
            default:
                break;
        }
        // A replaced bubble frees its own slot.
        int visible = platform.bubbleCount(ownerId) - (replacing ? 1 : 0);
        return visible >= settings.maxBubblesPerPlayer ? Gate.CAPPED : Gate.OPEN;
    }

    private Result tryThink(PetView pet, OwnerView owner, Trigger trigger, ThoughtVars vars, boolean force) {
        Settings settings = platform.settings();
        long now = System.currentTimeMillis();
        PetState state = state(pet.id(), now);
        OwnerState ownerState = owners.computeIfAbsent(owner.id(), id -> new OwnerState());

        // Forced thoughts skip the gate, the crowd limit and the cooldown. They still set
        // lastBubbleAt, nextAmbientAt and the recent lines, so they delay later voluntary
        // thoughts.
        if (!force) {
            Gate gate = gate(pet.id(), state, ownerState, owner.id(), trigger, now);
            if (gate != Gate.OPEN) {
                return gate == Gate.CAPPED ? Result.CAPPED : Result.BLOCKED;
            }
            // A shared reaction is news a few times; beyond the configured limit it
            // is noise, and we go quiet.
            if (trigger.shared() && !ownerState.takeCrowdSlot(trigger, now, settings.maxSameReaction)) {
                // A refused crowd slot still starts the cooldown and sets the latches, so the pet
                // does not retry the same reaction every poll.
                consume(state, trigger, pet, now);
                return Result.BLOCKED;
            }
        }

        String line = pickLine(pet.personality(), pet.species(), trigger, state.lastLine(trigger), ownerState.recentLines());
        // Without a line nothing is recorded, so the trigger stays eligible on the next poll.
        if (line == null) {
            return Result.NO_LINE;
        }
        Bubble bubble = BubbleDesigner.design(settings, platform.lang(), line, trigger,
                placeholders(pet, owner, vars));
        platform.showBubble(pet, owner, bubble);
        if (settings.debug) {
            platform.log("[thought] " + pet.plainName() + " (" + pet.species().id() + ", "
                    + pet.personality().id() + ") of " + owner.name() + " <" + trigger.id()
                    + (force ? ", forced" : "") + "> " + bubble.plainText());
        }

        // State is updated only after the bubble was handed to the platform.
        state.lastBubbleAt = now;
        state.nextAmbientAt = now + settings.randomIntervalMs();
        state.setLastLine(trigger, line);
        state.lastThought = line;
        ownerState.bubbleShown(now, line);
        if (!force) {
            consume(state, trigger, pet, now);
        }
        return Result.SHOWN;
    }

    private Map<String, Object> placeholders(PetView pet, OwnerView owner, ThoughtVars vars) {
        LangStore lang = platform.lang();
        Map<String, Object> values = new HashMap<>();
        values.put("owner", owner.name());
        values.put("pet", pet.plainName());
        values.put("mob", vars.mob() != null ? vars.mob() : lang.raw("generic.mob"));
        values.put("friend", vars.friend() != null ? vars.friend() : lang.raw("generic.friend"));
        values.put("food", Names.food(lang, vars.food()));
        return values;
    }

    /** Bumps the cooldown (urgent ones back off) and any one-time latches. */
    private void consume(PetState state, Trigger trigger, PetView pet, long now) {
        Settings settings = platform.settings();
        // A negative cooldownSeconds means the configured urgent cooldown applies.
        long cooldown = trigger.cooldownSeconds() < 0
                ? settings.urgentCooldownMs : trigger.cooldownSeconds() * 1000L;
        if (trigger.tier() == Trigger.Tier.URGENT) {
            // Urgent cooldowns double per step of the streak. A 30 s cooldown with a streak value
            // of 2 becomes 120 s.
            cooldown <<= state.bumpStreak(trigger, now);
        }
        state.setCooldown(trigger, now + cooldown);
        switch (trigger) {
            case OWNER_RETURNED -> state.returnedUntil = 0;
            case THUNDER -> {
                // Thunder also counts as the rain line, so the same storm does not also get a rain
                // line.
                state.thunderSaid = true;
                state.rainSaid = true;
            }
            case RAIN -> state.rainSaid = true;
            case NIGHT -> state.nightSaidDay = day(pet);
            case DAWN -> state.dawnSaidDay = dawnDay(pet);
            default -> {
            }
        }
    }

    /**
     * Picks a line from the personality or species pool, avoiding the last line
     * and recently shown ones where possible. Species lines win with the
     * configured chance, or always when the personality has none.
     */
    private String pickLine(Personality personality, Species species, Trigger trigger, String last, Set<String> recent) {
        List<String> personalityLines = lines("thoughts." + personality.id() + ".", trigger);
        List<String> speciesLines = lines("species." + species.id() + ".", trigger);
        List<String> pool = personalityLines;
        if (!speciesLines.isEmpty() && (personalityLines.isEmpty()
                || ThreadLocalRandom.current().nextDouble() < platform.settings().speciesLineChance)) {
            pool = speciesLines;
        }
        if (pool.isEmpty()) {
            return null;
        }
        List<String> fresh = new ArrayList<>(pool.size());
        for (String line : pool) {
            if (!line.equals(last) && !recent.contains(line)) {
                fresh.add(line);
            }
        }
        // The second pass allows recent lines but still avoids the last one.
        if (fresh.isEmpty()) {
            for (String line : pool) {
                if (!line.equals(last)) {
                    fresh.add(line);
                }
            }
        }
        // If the pool has only the last line, it repeats rather than returning nothing.
        List<String> from = fresh.isEmpty() ? pool : fresh;
        return from.get(ThreadLocalRandom.current().nextInt(from.size()));
    }

    /** A list, falling back to the trigger's fallback list when the pick has none. */
    private List<String> lines(String prefix, Trigger trigger) {
        List<String> found = platform.lang().list(prefix + trigger.id());
        // The fallback is followed one level only. A fallback's own fallback is not read.
        if (found.isEmpty() && trigger.fallback() != null) {
            found = platform.lang().list(prefix + trigger.fallback().id());
        }
        return found;
    }

    /** Gives the pet a personality the first time anyone looks. */
    public Personality ensurePersonality(PetView pet) {
        Personality personality = pet.personality();
        if (personality == null) {
            personality = platform.settings().randomPersonality();
            pet.setPersonality(personality);
        }
        return personality;
    }

    /**
     * Every lookup refreshes lastTouched, which purge uses to age state out.
     */
    private PetState state(UUID pet, long now) {
        PetState state = pets.computeIfAbsent(pet, id -> {
            PetState created = new PetState();
            // A short random delay before the first ambient thought.
            created.nextAmbientAt = now + ThreadLocalRandom.current().nextLong(3_000, 15_000);
            return created;
        });
        state.lastTouched = now;
        return state;
    }

    // ---- moods, for behaviour ---------------------------------------------

    /**
     * A single word for how the pet currently feels.
     */
    public String mood(PetView pet, OwnerView owner) {
        long now = System.currentTimeMillis();
        // Uses get, not state, so asking for the mood neither creates state nor keeps it alive.
        PetState state = pets.get(pet.id());
        // The checks are in priority order: the first that matches decides the word.
        if (pet.healthRatio() < 0.30) {
            return "hurt";
        }
        if (pet.onFire() || pet.nearestHostile() != null) {
            return "scared";
        }
        if (pet.inWater() || pet.inRain()) {
            return "wet";
        }
        if (state != null && now - state.lastHappyAt < HAPPY_MS) {
            return "happy";
        }
        Species species = pet.species();
        if (owner.distanceTo(pet) <= 6.0
                && (species.likes(owner.mainHand()) || species.likes(owner.offHand()))) {
            return "hungry";
        }
        long since = pet.sitSince();
        if (since > 0 && now - since >= SITTING_LONG_MS) {
            return "bored";
        }
        if (pet.dimension() == PetView.Dimension.OVERWORLD
                && pet.dayTime() >= 13000 && pet.dayTime() < 23000) {
            return "sleepy";
        }
        return "content";
    }

    /** The last line the pet thought, or null if none is known. */
    public String lastThought(UUID pet) {
        PetState state = pets.get(pet);
        return state == null ? null : state.lastThought;
    }

    // ---- lifecycle --------------------------------------------------------

    public void forgetPet(UUID pet) {
        pets.remove(pet);
    }

    public void forgetOwner(UUID owner) {
        owners.remove(owner);
    }

    /** Drops per-pet state nobody has touched for a while, so it cannot grow forever. */
    public void purge() {
        long limit = System.currentTimeMillis() - STATE_TTL_MS;
        // Only pet state ages out. Owner state stays until forgetOwner or reset.
        pets.values().removeIf(state -> state.lastTouched < limit);
    }

    public void reset() {
        pets.clear();
        owners.clear();
    }
}
