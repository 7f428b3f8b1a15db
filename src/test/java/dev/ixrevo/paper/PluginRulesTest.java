package dev.ixrevo.paper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Cat;
import org.bukkit.entity.Player;
import org.bukkit.entity.Wolf;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the jobs rest on: who may speak when, and who may run what. */
class PluginRulesTest {

    @TempDir
    Path folder;
    TestServer t;

    @AfterEach
    void stop() {
        t.server.stop();
    }

    private Runnable treasure() {
        Block ore = new Location(t.world, 0, 60, 0).getBlock();
        return () -> {
            ore.setType(Material.DIAMOND_ORE);
            t.call(new BlockBreakEvent(ore, t.owner));
        };
    }

    @Test
    void cooldownsAndTiersDecideWhetherAPetMaySpeak() throws Exception {
        t = new TestServer(folder).load("");
        Wolf wolf = t.wolf();
        Runnable hit = () -> t.call(new EntityDamageByEntityEvent(t.owner, wolf, 3));
        hit.run();
        assertEquals("Why, Owner? Did I do something wrong?", t.within(wolf, 3));
        t.server.tick(21);
        hit.run();
        assertNull(t.within(wolf, 3), "on cooldown");

        t.owner.performCommand("ixrevo test petted");
        treasure().run();
        t.call(new EntityExplodeEvent(t.at(1, 1)));
        t.server.tick(7);
        assertEquals("<3 Best human ever.", t.bubble(wolf), "no reaction interrupts, nor danger within 2 s");
        Thread.sleep(2100);
        t.call(new EntityExplodeEvent(t.at(1, 1)));
        t.server.tick(7);
        assertEquals("Boom! Owner, are you all right?", t.bubble(wolf));
    }

    @Test
    void aFullScreenAndACrowdKeepPetsQuiet() throws Exception {
        t = new TestServer(folder).load("max-bubbles-per-player: 1\n");
        Wolf wolf = t.wolf();
        Cat cat = t.pet(Cat.class, 8, 8);
        t.owner.performCommand("ixrevo test idle");
        Runnable hit = () -> t.call(new EntityDamageByEntityEvent(t.owner, cat, 3));
        hit.run();
        assertNull(t.within(cat, 3));
        t.server.tick(21);
        hit.run();
        assertEquals("Why, Owner? Did I do something wrong?", t.within(cat, 3));

        t.config("");
        t.server.dispatchCommand(t.server.getConsoleSender(), "ixrevo reload");
        List<Wolf> pack = List.of(t.pet(Wolf.class, 0.5, 7), t.pet(Wolf.class, 0.5, -7), t.pet(Wolf.class, -9, 0.5));
        treasure().run();
        t.server.tick(17);
        assertEquals("Shiny! You're so clever, Owner.", t.bubble(wolf));
        assertEquals("Shiny! You're so clever, Owner.", t.bubble(pack.get(0)));
        assertNull(t.bubble(pack.get(1)));
        assertNull(t.bubble(pack.get(2)));
    }

    @Test
    void commandsCheckThePlayerThenThePermissionThenTheOwner() throws Exception {
        t = new TestServer(folder).load("");
        t.wolf();
        Player guest = t.join("Guest");
        guest.teleport(t.at(0.5, 0.5));
        t.owner.teleport(t.at(20, 20));
        for (String command : List.of("set loyal", "test fed", "reload")) guest.performCommand("ixrevo " + command);
        guest.setPermission("ixrevo.info", false);
        guest.performCommand("ixrevo info");
        guest.setPermission("ixrevo.admin", true);
        guest.setPermission("ixrevo.info", true);
        guest.performCommand("ixrevo info");
        t.server.dispatchCommand(t.server.getConsoleSender(), "ixrevo set loyal");
        List<String> messages = guest.messages();
        assertEquals(List.of("[IxreVo] You don't have permission to do that."), messages.subList(0, 4).stream().distinct().toList());
        assertEquals("--- Wolf (Wolf) ---", messages.get(4));
        assertEquals(List.of("[IxreVo] Only players can do that."), t.server.getConsoleSender().messages());
    }
}
