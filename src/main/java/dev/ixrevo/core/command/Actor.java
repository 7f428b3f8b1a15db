package dev.ixrevo.core.command;

import dev.ixrevo.core.platform.OwnerView;
import dev.ixrevo.core.platform.PetView;

import java.util.Map;

/** Someone running a command; may or may not be a player. */
public interface Actor {

    boolean isPlayer();

    boolean has(String permission);

    /**
     * Sends the text stored under langKey, filling its placeholders from vars; Commands.prefixed
     * decides the message prefix.
     */
    void send(String langKey, Map<String, Object> vars);

    /** Player view; callers check {@link #isPlayer()} first. */
    OwnerView view();

    /** The pet the player is looking at, or null. */
    PetView lookedAtPet();

    /**
     * Flipped by the toggle subcommand; true means bubbles are hidden for this actor.
     */
    boolean bubblesHidden();

    void setBubblesHidden(boolean hidden);
}
