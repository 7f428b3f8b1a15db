/*
 * Turns the words a player or the console types after the command label into actions on pets,
 * replies and tab suggestions. run() lowercases the first argument and sends it to a handler; no
 * argument, "help" or any unknown word shows the help list. Each handler runs its checks in order:
 * player(), then allowed(), then the argument check, then target() for the pet being looked at,
 * and each check sends its own refusal message and stops the handler. Every reply goes through
 * Actor.send with a language key and a variable map built by vars().
 */
package dev.ixrevo.core.command;

import dev.ixrevo.core.Personality;
import dev.ixrevo.core.Trigger;
import dev.ixrevo.core.config.LangStore;
import dev.ixrevo.core.platform.OwnerView;
import dev.ixrevo.core.platform.PetView;
import dev.ixrevo.core.platform.Platform;
import dev.ixrevo.core.thought.ThoughtDirector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * All the plugin's subcommands, working on an {@link Actor}.
 */
public final class Commands {

    public static final String ADMIN = "ixrevo.admin";
    public static final String TOGGLE = "ixrevo.toggle";
    public static final String INFO = "ixrevo.info";
    public static final String MUTE = "ixrevo.mute";

    private final Platform platform;
    private final ThoughtDirector director;

    public Commands(Platform platform, ThoughtDirector director) {
        this.platform = platform;
        this.director = director;
    }

    /**
     * Command feedback carries the message prefix; help and info output does not.
     */
    public static boolean prefixed(String langKey) {
        // Help and info lines are recognised by key prefix alone, so "messages.help.toggle" gives
        // false and "messages.mute-on" gives true.
        return !langKey.startsWith("messages.help.") && !langKey.startsWith("messages.info.");
    }

    public void run(Actor actor, String label, String[] args) {
        // Locale.ROOT keeps the lowercasing the same under every server locale, so "TOGGLE" always
        // reaches toggle().
        String sub = args.length == 0 ? "help" : args[0].toLowerCase(Locale.ROOT);
        switch (sub) {
            case "toggle" -> toggle(actor);
            case "info" -> info(actor);
            case "mute" -> mute(actor);
            case "set" -> set(actor, args);
            case "test" -> test(actor, args);
            case "reload" -> reload(actor);
            default -> help(actor, label);
        }
    }

    public List<String> complete(Actor actor, String[] args) {
        List<String> options = new ArrayList<>();
        boolean admin = actor.has(ADMIN);
        // Zero or one argument means the subcommand itself is being typed, and the three admin
        // subcommands are offered only to holders of ADMIN.
        if (args.length <= 1) {
            options.addAll(List.of("help", "toggle", "info", "mute"));
            if (admin) options.addAll(List.of("set", "test", "reload"));
        } else if (args.length == 2 && admin && args[0].equalsIgnoreCase("set")) {
            options.addAll(personalityIds());
        } else if (args.length == 2 && admin && args[0].equalsIgnoreCase("test")) {
            for (Trigger t : Trigger.values()) options.add(t.id());
        }
        // Suggestions are filtered by the lowercased last token, so args ["set", "Lo"] keeps only
        // ids starting with "lo"; with no arguments the empty prefix keeps every option.
        String typed = args.length == 0 ? "" : args[args.length - 1].toLowerCase(Locale.ROOT);
        options.removeIf(option -> !option.startsWith(typed));
        return options;
    }

    private static Map<String, Object> vars(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        // Pairs are read two at a time, so a trailing key with no value is dropped, and a key that
        // is not a String throws ClassCastException.
        for (int i = 0; i + 1 < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    private boolean allowed(Actor actor, String permission) {
        if (actor.has(permission)) return true;
        actor.send("messages.no-permission", Map.of());
        return false;
    }

    private boolean player(Actor actor) {
        if (actor.isPlayer()) return true;
        actor.send("messages.players-only", Map.of());
        return false;
    }

    /**
     * A null result means a refusal message has already been sent. With mustOwn, only the owner or
     * an ADMIN holder gets the pet.
     */
    private PetView target(Actor actor, boolean mustOwn) {
        PetView pet = actor.lookedAtPet();
        if (pet == null) {
            actor.send("messages.look-at-pet", Map.of());
            return null;
        }
        // view() is reached only when mustOwn is true, and the callers that pass true (info and
        // mute) have already passed player().
        if (mustOwn && !actor.view().id().equals(pet.ownerId()) && !actor.has(ADMIN)) {
            actor.send("messages.not-your-pet", Map.of());
            return null;
        }
        return pet;
    }

    private void help(Actor actor, String label) {
        Map<String, Object> vars = vars("label", label);
        actor.send("messages.help.header", vars);
        actor.send("messages.help.toggle", vars);
        actor.send("messages.help.info", vars);
        actor.send("messages.help.mute", vars);
        if (platform.settings().pettingEnabled) actor.send("messages.help.petting", vars);
        if (actor.has(ADMIN)) {
            actor.send("messages.help.set", vars);
            actor.send("messages.help.test", vars);
            actor.send("messages.help.reload", vars);
        }
    }

    private void toggle(Actor actor) {
        if (!player(actor) || !allowed(actor, TOGGLE)) return;
        // The new state is the opposite of the current one; hiding bubbles sends "toggle-off" and
        // showing them sends "toggle-on".
        boolean hide = !actor.bubblesHidden();
        actor.setBubblesHidden(hide);
        actor.send(hide ? "messages.toggle-off" : "messages.toggle-on", Map.of());
    }

    private void info(Actor actor) {
        if (!player(actor) || !allowed(actor, INFO)) return;
        PetView pet = target(actor, true);
        if (pet == null) return;

        LangStore lang = platform.lang();
        OwnerView owner = actor.view();
        Personality personality = director.ensurePersonality(pet);
        String last = director.lastThought(pet.id());
        // With no remembered thought, the no-thought text is shown. Otherwise the placeholders are
        // filled in: the owner's name, the pet's plain name, and the generic mob, friend and food
        // words from the language store.
        String thought = last == null ? lang.raw("messages.info.no-thought") : last
                .replace("<owner>", owner.name())
                .replace("<pet>", pet.plainName())
                .replace("<mob>", lang.raw("generic.mob"))
                .replace("<friend>", lang.raw("generic.friend"))
                .replace("<food>", lang.raw("generic.food"));

        // One map serves every info line, and health values are turned into strings first.
        Map<String, Object> vars = vars(
                "pet", pet.name(),
                "species", lang.raw("species-names." + pet.species().id()),
                "personality", lang.raw("personality." + personality.id() + ".name"),
                "description", lang.raw("personality." + personality.id() + ".description"),
                "mood", lang.raw("mood." + director.mood(pet, owner)),
                "health", String.valueOf(pet.health()),
                "max_health", String.valueOf(pet.maxHealth()),
                "thought", thought);
        actor.send("messages.info.header", vars);
        actor.send("messages.info.personality", vars);
        actor.send("messages.info.mood", vars);
        actor.send("messages.info.health", vars);
        actor.send("messages.info.last-thought", vars);
        if (pet.muted()) actor.send("messages.info.muted", vars);
    }

    private void mute(Actor actor) {
        if (!player(actor) || !allowed(actor, MUTE)) return;
        PetView pet = target(actor, true);
        if (pet == null) return;
        // The mute flag is flipped. Muting also removes any bubble the pet is showing right away,
        // without waiting for it to expire.
        boolean mute = !pet.muted();
        pet.setMuted(mute);
        if (mute) platform.removeBubble(pet.id());
        actor.send(mute ? "messages.mute-on" : "messages.mute-off", vars("pet", pet.name()));
    }

    private void set(Actor actor, String[] args) {
        if (!player(actor) || !allowed(actor, ADMIN)) return;
        // A missing or unknown id is rejected before any pet lookup, and the reply lists every
        // valid id.
        Personality personality = args.length < 2 ? null : Personality.byId(args[1]);
        if (personality == null) {
            actor.send("messages.unknown-personality", vars("list", String.join(", ", personalityIds())));
            return;
        }
        // mustOwn is false because ADMIN has already been required, so admins can change any pet.
        PetView pet = target(actor, false);
        if (pet == null) return;
        pet.setPersonality(personality);
        actor.send("messages.set-done", vars("pet", pet.name(),
                "personality", platform.lang().raw("personality." + personality.id() + ".name")));
    }

    private void test(Actor actor, String[] args) {
        if (!player(actor) || !allowed(actor, ADMIN)) return;
        Trigger trigger = args.length < 2 ? null : Trigger.byId(args[1]);
        if (trigger == null) {
            actor.send("messages.unknown-trigger", Map.of());
            return;
        }
        PetView pet = target(actor, false);
        if (pet == null) return;
        ThoughtDirector.Result result = director.force(pet, actor.view(), trigger);
        // Only NO_LINE picks the no-line reply; every other result is reported as done.
        actor.send(result == ThoughtDirector.Result.NO_LINE ? "messages.test-no-line" : "messages.test-done",
                vars("pet", pet.name(), "trigger", trigger.id()));
    }

    private void reload(Actor actor) {
        // No player check here, so the console can reload too.
        if (!allowed(actor, ADMIN)) return;
        platform.reload();
        actor.send("messages.reloaded", Map.of());
    }

    private static List<String> personalityIds() {
        List<String> ids = new ArrayList<>();
        for (Personality p : Personality.values()) ids.add(p.id());
        return ids;
    }
}
