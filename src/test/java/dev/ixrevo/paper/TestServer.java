package dev.ixrevo.paper;

import java.nio.file.Files;
import java.nio.file.Path;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Tameable;
import org.bukkit.entity.TextDisplay;
import org.bukkit.entity.Wolf;
import org.bukkit.event.Event;

/**
 * The stand-in server with the plugin loaded from its plugin.yml, as the start does: one world
 * at noon, an op owner at 0.5 64 0.5 looking down at the spot where {@link #wolf()} stands.
 */
final class TestServer {

    /** Quick, quiet settings: no idle chatter, one-second bubbles, loyal pets, no waiting gaps. */
    static final String QUICK = "reaction-gap: 0\nowner-min-gap: 0\nidle-chance: 0\nmin-interval: 1\n"
            + "max-interval: 1\nfrequency: 10\ndisplay-seconds: 1\nspecies-line-chance: 0\n"
            + "personality-weights: {loyal: 1, drama: 0, grumpy: 0, philosopher: 0, glutton: 0}\n";

    final Path folder;
    final Server server;
    final World world;
    final Player owner = new Player("Owner");

    TestServer(Path folder) {
        this.folder = folder;
        server = new Server(folder);
        world = server.createWorld("world", World.Environment.NORMAL);
        world.setTime(6000);
        owner.setOp(true);
    }

    /** Writes QUICK plus the extra settings (none when null), loads the plugin and joins the owner. */
    TestServer load(String config) throws Exception {
        if (config != null) config(config);
        server.loadPlugin(Path.of("target/classes"));
        server.join(owner, at(0.5, 0.5));
        return this;
    }

    void config(String extra) throws Exception {
        Files.createDirectories(folder.resolve("IxreVo"));
        Files.writeString(folder.resolve("IxreVo/config.yml"), QUICK + extra);
    }

    /** A place on the ground, looking south and down at the wolf from 0.5 0.5. */
    Location at(double x, double z) {
        Location at = new Location(world, x, 64, z);
        at.setPitch(30);
        return at;
    }

    <T extends Tameable> T pet(Class<T> type, double x, double z) {
        return world.spawn(at(x, z), type, pet -> pet.setOwner(owner));
    }

    Wolf wolf() {
        return pet(Wolf.class, 0.5, 2.5);
    }

    Player join(String name) {
        Player player = new Player(name);
        server.join(player, at(-5, 0.5));
        return player;
    }

    void call(Event event) {
        server.getPluginManager().callEvent(event);
    }

    /** The text of the bubble over the pet, or null. */
    String bubble(Entity pet) {
        for (TextDisplay display : world.getEntitiesByClass(TextDisplay.class)) {
            String text = PlainTextComponentSerializer.plainText().serialize(display.text());
            if (!text.isBlank() && display.getLocation().distanceSquared(pet.getLocation()) < 1e-6) {
                return text.replace('\n', ' ');
            }
        }
        return null;
    }

    /** The first bubble over the pet within the ticks, or null. */
    String within(Entity pet, int ticks) {
        String text = bubble(pet);
        for (int tick = 0; tick < ticks && text == null; tick++) {
            server.tick(1);
            text = bubble(pet);
        }
        return text;
    }

    /** Fires the event until the pet says something about it, for reactions that roll a chance. */
    String said(Entity pet, Runnable fire, int ticks) {
        String text = null;
        for (int tries = 0; tries < 60 && text == null; tries++) {
            fire.run();
            text = within(pet, ticks);
        }
        return text;
    }

    /** Shows and ends a forced thought of the looked-at pet, which lets its's next unprompted one come at once. */
    void ready() throws InterruptedException {
        owner.performCommand("ixrevo test idle");
        server.tick(21);
        Thread.sleep(120);
    }

    int displays() {
        return world.getEntitiesByClass(TextDisplay.class).size();
    }
}
