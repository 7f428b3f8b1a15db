// Stand-in for a Paper server's start (see README): plays the host's part for one player, so the
// plugin can be run here as its users run it. Arguments: the plugin jar, then an optional server
// folder (a temporary one otherwise).
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Cat;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.entity.Wolf;

public final class Start {
    private Start() {
    }

    /**
     * One overworld; the op player Steve at 0.5 64 0.5 facing south and looking down at his tamed
     * wolf two blocks ahead, his tamed cat beside it. Each line of input is Steve's command; stop
     * or the end of input disables the plugin and ends.
     */
    public static void main(String[] args) throws Exception {
        Path folder = args.length > 1 ? Path.of(args[1]) : Files.createTempDirectory("server");
        Server server = new Server(folder.resolve("plugins"));
        World world = server.createWorld("world", World.Environment.NORMAL);
        Player steve = new Player("Steve");
        steve.setOp(true);
        world.spawn(new Location(world, 0.5, 64, 2.5), Wolf.class, wolf -> wolf.setOwner(steve));
        world.spawn(new Location(world, 2.5, 64, 2.5), Cat.class, cat -> cat.setOwner(steve));
        server.loadPlugin(Path.of(args[0]));
        Location at = new Location(world, 0.5, 64, 0.5);
        at.setPitch(30);
        server.join(steve, at);
        System.out.println("Steve joined with his wolf and cat. Type /ixrevo commands, or stop.");

        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) input.add(line.trim());
            } catch (Exception ignored) {
                // the end of input stops the server below
            }
            input.add("stop");
        });
        reader.setDaemon(true);
        reader.start();

        Set<Entity> seen = new HashSet<>();
        int messages = 0, actionBars = 0;
        for (boolean stop = false; ; ) {
            long next = System.currentTimeMillis() + 50;
            for (String line; !stop && (line = input.poll()) != null; ) {
                stop = line.equals("stop");
                if (!stop && !line.isEmpty()) steve.performCommand(line);
            }
            server.tick(1);
            List<String> chat = steve.messages(), bar = steve.actionBars();
            for (; messages < chat.size(); messages++) System.out.println("[chat] " + chat.get(messages));
            for (; actionBars < bar.size(); actionBars++) System.out.println("[action bar] " + bar.get(actionBars));
            for (TextDisplay display : world.getEntitiesByClass(TextDisplay.class)) {
                String text = PlainTextComponentSerializer.plainText().serialize(display.text());
                // The bubble's panels are blank; its text rides the pet.
                if (!text.isBlank() && steve.canSee(display) && seen.add(display)) {
                    System.out.println("[bubble over " + name(display.getVehicle()) + "] " + text.replace('\n', ' '));
                }
            }
            seen.removeIf(display -> !display.isValid());
            if (stop) {
                server.stop();
                System.out.println("Plugin disabled; bubble displays left: "
                        + world.getEntitiesByClass(TextDisplay.class).size());
                return;
            }
            Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
        }
    }

    private static String name(Entity pet) {
        if (pet == null) return "a pet";
        String type = pet.getType().getKey().getKey();
        return Character.toUpperCase(type.charAt(0)) + type.substring(1);
    }
}
