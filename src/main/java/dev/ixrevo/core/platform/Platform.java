package dev.ixrevo.core.platform;

import dev.ixrevo.core.Trigger;
import dev.ixrevo.core.bubble.Bubble;
import dev.ixrevo.core.config.LangStore;
import dev.ixrevo.core.config.Settings;

import java.util.List;
import java.util.UUID;

/**
 * The seam between Pet Thoughts' core logic and each server platform. The
 * core module depends on this interface.
 */
public interface Platform {

    Settings settings();

    LangStore lang();

    void log(String message);

    void reload();

    /** Tier of the bubble currently showing on a pet. */
    Trigger.Tier bubbleTier(UUID petId);

    int bubbleCount(UUID petId);

    /** Show a thought bubble on a pet. */
    void showBubble(PetView pet, OwnerView owner, Bubble bubble);

    void removeBubble(UUID petId);

    /** Run a task for the pet after a delay, in ticks. */
    void later(PetView pet, int delayTicks, Runnable task);

    /** The owner's pets within the given radius of a point. */
    List<PetView> petsNear(OwnerView owner, double x, double y, double z, double radius);
}
