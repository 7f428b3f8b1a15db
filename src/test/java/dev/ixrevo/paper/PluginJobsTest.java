/*
 * Exercises the plugin end to end through TestServer. Each test starts a server on a temporary
 * folder with an optional config and spawns the owner's pets. It then fires Bukkit events or
 * commands and advances ticks before reading back bubble text, chat lines, action bars, effects
 * and who can see which display. stop() shuts the server down after every test, which is why every
 * test must assign t. Some rule checks also sleep in real time, because petting and urgent
 * thoughts are gated by wall-clock milliseconds rather than ticks.
 */
package dev.ixrevo.paper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Cat;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Horse;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.TextDisplay;
import org.bukkit.entity.Wolf;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityBreedEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityTameEvent;
import org.bukkit.event.entity.EntityTeleportEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerAdvancementDoneEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.world.EntitiesLoadEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test a job, through the plugin as the stand-in server runs it, then the rules they rest on. */
class PluginJobsTest {

    /**
     * The plugin keeps its files in an IxreVo folder inside this one, as the first test checks.
     */
    @TempDir
    Path folder;
    /**
     * Set by start() or directly; stop() reads it after each test.
     */
    TestServer t;

    @AfterEach
    void stop() {
        t.server.stop();
    }

    private TestServer start(String config) throws Exception {
        t = new TestServer(folder);
        return t.load(config);
    }

    /**
     * Spawns a TextDisplay marked with the ixrevo:bubble byte, which the plugin removes as one of
     * its own bubbles; unmarked displays are left alone.
     */
    private TextDisplay leftover() {
        return t.world.spawn(t.at(5, 5), TextDisplay.class, d -> d.getPersistentDataContainer()
                .set(new NamespacedKey("ixrevo", "bubble"), PersistentDataType.BYTE, (byte) 1));
    }

    @Test
    void enableWritesFilesRegistersTheCommandAndDisableClearsBubbles() throws Exception {
        t = new TestServer(folder);
        // Both displays exist before the plugin loads, so the clean-up on enable is what removes
        // the marked one.
        TextDisplay old = leftover();
        TextDisplay other = t.world.spawn(t.at(6, 6), TextDisplay.class, null);
        t.load(null);
        for (String file : List.of("config.yml", "lang/en.yml", "lang/es.yml")) {
            assertTrue(Files.isRegularFile(folder.resolve("IxreVo/" + file)), file);
        }
        assertFalse(old.isValid());
        assertTrue(other.isValid());
        TextDisplay later = leftover();
        // Displays that load later are cleaned through EntitiesLoadEvent, again only the marked
        // one.
        t.call(new EntitiesLoadEvent(List.of(later, other)));
        assertFalse(later.isValid());
        assertTrue(other.isValid());

        t.wolf();
        // A leading slash in the command is accepted.
        assertTrue(t.owner.performCommand("/ixrevo test fed"));
        t.server.tick(1);
        // A bubble is made of several displays.
        assertTrue(t.displays() > 1);
        t.server.stop();
        // Stopping the server removes every bubble display, leaving only the unmarked one.
        assertEquals(1, t.displays());
    }

    @Test
    void helpShowsAdminLinesToAdminsAndPettingOnlyWhileEnabled() throws Exception {
        start("");
        Player guest = t.join("Guest");
        guest.performCommand("ixrevo");
        // A guest sees the four player commands plus the petting hint while petting is enabled.
        assertEquals(List.of("--- IxreVo: pet thoughts ---", "/ixrevo toggle - hide or show pet bubbles",
                "/ixrevo info - personality and mood of the pet you look at",
                "/ixrevo mute - mute or unmute the pet you look at",
                "Sneak-click with an empty hand, or the swap-hands key, to pet your pet"), guest.messages());
        // The reload goes through the console, and the owner's help then has seven lines, with the
        // reload line and without the petting hint.
        t.config("petting: {enabled: false}\n");
        t.server.dispatchCommand(t.server.getConsoleSender(), "ixrevo reload");
        t.owner.performCommand("ixrevo help");
        assertEquals(7, t.owner.messages().size());
        assertTrue(t.owner.messages().contains("/ixrevo reload - reload config and language files"));
        assertFalse(t.owner.messages().stream().anyMatch(m -> m.startsWith("Sneak-click")));
    }

    @Test
    void toggleHidesBubblesForThePlayerAcrossARejoin() throws Exception {
        start("");
        Wolf wolf = t.wolf();
        Player guest = t.join("Guest");
        t.owner.performCommand("ixrevo toggle");
        assertEquals("[IxreVo] Pet thoughts are hidden for you.", t.owner.messages().get(0));
        // Quitting and joining again keeps the hidden setting.
        t.server.quit(t.owner);
        t.server.join(t.owner, t.at(0.5, 0.5));
        t.owner.performCommand("ixrevo test fed");
        t.server.tick(1);
        // The bubble's root display is the one riding the wolf.
        TextDisplay root = t.world.getEntitiesByClass(TextDisplay.class).stream()
                .filter(d -> d.getVehicle() == wolf).findFirst().orElseThrow();
        assertFalse(t.owner.canSee(root));
        assertTrue(guest.canSee(root));

        ConsoleCommandSender console = t.server.getConsoleSender();
        t.server.dispatchCommand(console, "ixrevo toggle");
        // The console cannot toggle, since the setting belongs to a player.
        assertEquals(List.of("[IxreVo] Only players can do that."), console.messages());
    }

    @Test
    void infoTellsAboutTheLookedAtPetOfItsOwnerOnly() throws Exception {
        start("");
        Wolf wolf = t.wolf();
        wolf.setHealth(15);
        t.owner.performCommand("ixrevo test fed");
        t.owner.performCommand("ixrevo info");
        assertEquals(List.of("--- Wolf (Wolf) ---", "Personality: Loyal - devoted to you, come what may",
                "Mood: content", "Health: 15/20", "Last thought: food! Thank you, Owner!"),
                t.owner.messages().subList(1, 6));

        Player guest = t.join("Guest");
        Location facing = t.at(0.5, 4.5);
        facing.setYaw(180);
        guest.teleport(facing);
        guest.performCommand("ixrevo info");
        t.owner.teleport(facing);
        t.owner.performCommand("ixrevo info");
        // From the same spot and facing, the guest reaches the owner's wolf and is refused, while
        // the owner finds no pet.
        assertEquals("[IxreVo] That isn't your pet.", guest.messages().get(0));
        assertEquals("[IxreVo] Look at a pet first.", t.owner.messages().get(6));
    }

    @Test
    void muteRemovesTheBubbleAndKeepsThePetQuiet() throws Exception {
        start("");
        Wolf wolf = t.wolf();
        t.owner.performCommand("ixrevo test tamed");
        t.server.tick(1);
        t.owner.performCommand("ixrevo mute");
        assertEquals("[IxreVo] Wolf keeps its thoughts to itself now.", t.owner.messages().get(1));
        assertEquals(0, t.displays());
        t.call(new EntityDamageByEntityEvent(t.owner, wolf, 3));
        t.server.tick(5);
        // While muted, even being hit by the owner gives no bubble; a second mute reverses it.
        assertNull(t.bubble(wolf));
        t.owner.performCommand("ixrevo mute");
        assertEquals("[IxreVo] Wolf thinks out loud again.", t.owner.messages().get(2));
    }

    @Test
    void setChangesThePersonalityAndListsTheValidOnes() throws Exception {
        start("");
        Wolf wolf = t.wolf();
        t.owner.performCommand("ixrevo set GRUMPY");
        // The name is matched regardless of case and stored in lower case in the wolf's data.
        assertEquals("grumpy", wolf.getPersistentDataContainer()
                .get(new NamespacedKey("ixrevo", "personality"), PersistentDataType.STRING));
        t.owner.performCommand("ixrevo test fed");
        t.server.tick(1);
        assertEquals("Cooked beef. Could be worse. Could be better.", t.bubble(wolf));
        t.owner.performCommand("ixrevo set");
        // Without an argument, set lists the valid personalities in declaration order.
        assertEquals(List.of("[IxreVo] Wolf is now Grumpy.", "[IxreVo] Wolf thinks about fed.",
                "[IxreVo] Unknown personality. Choose one of: loyal, drama, grumpy, philosopher, glutton"),
                t.owner.messages());
    }

    @Test
    void testForcesABubbleAndRejectsAnUnknownTrigger() throws Exception {
        start("");
        Wolf wolf = t.wolf();
        t.owner.performCommand("ixrevo test hostile_creeper");
        t.owner.performCommand("ixrevo test nope");
        t.server.tick(1);
        assertEquals("Zombie! Get back, Owner, it hisses!", t.bubble(wolf));
        // The replies keep the order of the commands; the unknown trigger only sends a message.
        assertEquals(List.of("[IxreVo] Wolf thinks about hostile_creeper.",
                "[IxreVo] Unknown trigger. Press Tab to see them all."), t.owner.messages());
    }

    @Test
    void reloadFromTheConsoleAppliesAChangedConfig() throws Exception {
        start("");
        Wolf wolf = t.wolf();
        Player guest = t.join("Guest");
        t.config("visibility: owner\n");
        ConsoleCommandSender console = t.server.getConsoleSender();
        // The console may also use a leading slash.
        t.server.dispatchCommand(console, "/ixrevo reload");
        assertEquals(List.of("[IxreVo] Config and language files reloaded."), console.messages());
        t.owner.performCommand("ixrevo test fed");
        t.server.tick(1);
        // The bubble's root is the wolf's first passenger, and visibility: owner hides it from the
        // guest after the reload.
        TextDisplay root = (TextDisplay) wolf.getPassengers().get(0);
        assertTrue(t.owner.canSee(root));
        assertFalse(guest.canSee(root));
    }

    @Test
    void tabCompletionOffersAdminWordsToAdminsOnly() throws Exception {
        start("");
        Player guest = t.join("Guest");
        // Admins get seven words and guests four. Matching ignores case ("T" gives toggle and
        // test), and trigger and personality names come in declaration order.
        assertEquals(List.of("help", "toggle", "info", "mute", "set", "test", "reload"),
                t.server.tabComplete(t.owner, "ixrevo "));
        assertEquals(List.of("toggle", "test"), t.server.tabComplete(t.owner, "ixrevo T"));
        assertEquals(List.of("grumpy", "glutton"), t.server.tabComplete(t.owner, "ixrevo set g"));
        assertEquals(List.of("pet_on_fire", "pet_low_health", "petted", "pet_hurt", "pet_killed_mob"),
                t.server.tabComplete(t.owner, "ixrevo test pet"));
        assertEquals(List.of("help", "toggle", "info", "mute"), t.server.tabComplete(guest, "ixrevo "));
        // A guest gets no personality names after set.
        assertEquals(List.of(), t.server.tabComplete(guest, "ixrevo set "));
    }

    @Test
    void theScanLetsPetsThinkAboutTheirStateAndSittingDown() throws Exception {
        start("");
        Wolf wolf = t.wolf();
        wolf.setFireTicks(100);
        // The periodic scan notices the burning wolf within 62 ticks.
        assertEquals("Hot! Owner, help!", t.within(wolf, 62));
        wolf.setFireTicks(0);
        t.server.tick(40);
        String sat = null;
        // Toggles sitting, waits 40 ticks for a thought and 40 more before the next try, up to 20
        // times, until the sitting line has been seen.
        for (int tries = 0; tries < 20 && !"Sitting. I'll wait right here.".equals(sat); tries++) {
            wolf.setSitting(!wolf.isSitting());
            sat = t.within(wolf, 40);
            t.server.tick(40);
        }
        assertEquals("Sitting. I'll wait right here.", sat);
    }

    @Test
    void tamingShowsTheHintAndTheTamedThought() throws Exception {
        start("");
        Wolf wolf = t.wolf();
        t.call(new EntityTameEvent(wolf, t.owner));
        t.server.tick(2);
        // The hint reaches the action bar by tick 2 and the tamed bubble comes by tick 10.
        assertEquals(List.of("Wolf is Loyal. Look at it and type /ixrevo info."), t.owner.actionBars());
        t.server.tick(8);
        assertEquals("You chose me! I'll never leave you.", t.bubble(wolf));
    }

    @Test
    void feedingALikedFoodThatIsEatenShowsTheFedThought() throws Exception {
        start("");
        Wolf wolf = t.wolf();
        ItemStack bone = new ItemStack(Material.BONE, 3);
        t.owner.getInventory().setItem(EquipmentSlot.OFF_HAND, bone);
        t.call(new PlayerInteractEntityEvent(t.owner, wolf, EquipmentSlot.OFF_HAND));
        // The bone stack shrinks, yet a bone never counts as eaten.
        bone.setAmount(2);
        ItemStack beef = new ItemStack(Material.COOKED_BEEF, 3);
        t.owner.getInventory().setItem(EquipmentSlot.HAND, beef);
        t.call(new PlayerInteractEntityEvent(t.owner, wolf, EquipmentSlot.HAND));
        t.server.tick(3);
        assertNull(t.bubble(wolf), "not eaten, and a bone is never eaten");

        // The beef counts only because its stack shrinks after the click and before the ticks run,
        // so eating is judged on a later tick.
        t.call(new PlayerInteractEntityEvent(t.owner, wolf, EquipmentSlot.HAND));
        beef.setAmount(2);
        t.server.tick(3);
        assertEquals("Cooked beef! Thank you, Owner!", t.bubble(wolf));
    }

    @Test
    void pettingGivesHeartsAndPurrsOnceAndNeverOnRideablePets() throws Exception {
        start("");
        Wolf wolf = t.wolf();
        t.pet(Cat.class, 8, 8);
        Horse horse = t.pet(Horse.class, -8, 8);
        t.owner.setSneaking(true);
        PlayerInteractEntityEvent click = new PlayerInteractEntityEvent(t.owner, wolf, EquipmentSlot.HAND);
        t.call(click);
        // A sneaking owner with an empty main hand pets the wolf; the click is cancelled and gives
        // hearts and the wolf's pant sound.
        assertTrue(click.isCancelled());
        assertEquals(List.of(Particle.HEART, Sound.ENTITY_WOLF_PANT), t.world.effects());
        assertEquals("<3 Best human ever.", t.bubble(wolf));

        // The swap-hands key pets the nearby cat, and the event is cancelled even when the 500 ms
        // gap drops the petting.
        t.owner.teleport(t.at(8, 6));
        PlayerSwapHandItemsEvent swap = new PlayerSwapHandItemsEvent(t.owner);
        t.call(swap);
        assertTrue(swap.isCancelled());
        assertEquals(2, t.world.effects().size(), "a second petting within 500 ms is ignored");
        Thread.sleep(500);
        t.call(new PlayerSwapHandItemsEvent(t.owner));
        // Index 2 is the cat's hearts, so the purr is the fourth effect.
        assertEquals(Sound.ENTITY_CAT_PURR, t.world.effects().get(3));

        PlayerInteractEntityEvent ride = new PlayerInteractEntityEvent(t.owner, horse, EquipmentSlot.HAND);
        t.call(ride);
        // Clicking a rideable pet is left to the game and gives no bubble.
        assertFalse(ride.isCancelled());
        assertNull(t.bubble(horse));
    }

    @Test
    void hurtPetsComplainAndKnowWhenTheirOwnerHitThem() throws Exception {
        start("");
        Wolf wolf = t.wolf();
        Cat cat = t.pet(Cat.class, 8, 8);
        assertEquals("Ow! I'm fine, I'm fine.", t.said(wolf, () -> t.call(new EntityDamageEvent(wolf, 3)), 3));
        // An arrow shot by the owner counts as the owner hitting the cat.
        Projectile arrow = t.world.spawn(t.at(8, 7), Projectile.class, a -> a.setShooter(t.owner));
        t.call(new EntityDamageByEntityEvent(arrow, cat, 3));
        t.server.tick(3);
        assertEquals("Why, Owner? Did I do something wrong?", t.bubble(cat));
    }

    @Test
    void aPetsKillAndItsOwnersKillOfAHostileMob() throws Exception {
        start("");
        Wolf wolf = t.wolf();
        Creeper prey = t.world.spawn(t.at(1, 4), Creeper.class, null);
        prey.setHealth(0);
        // The last damage cause names the wolf, so the death is the pet's kill.
        prey.setLastDamageCause(new EntityDamageByEntityEvent(wolf, prey, 20));
        assertEquals("Got the Creeper! You're safe.", t.said(wolf, () -> t.call(new EntityDeathEvent(prey)), 6));
        t.server.tick(21);
        t.ready();
        // With the owner as damager and killer, the same death becomes the owner's kill.
        prey.setLastDamageCause(new EntityDamageByEntityEvent(t.owner, prey, 20));
        prey.setKiller(t.owner);
        assertEquals("Go Owner! The Creeper is gone!", t.said(wolf, () -> t.call(new EntityDeathEvent(prey)), 5));
    }

    @Test
    void aPetsDeathRemovesItsBubble() throws Exception {
        start("");
        Wolf wolf = t.wolf();
        t.owner.performCommand("ixrevo test petted");
        t.server.tick(1);
        wolf.setHealth(0);
        // A pet's death removes the displays of its bubble.
        t.call(new EntityDeathEvent(wolf));
        assertEquals(0, t.displays());
    }

    @Test
    void nearbyPetsReactToTheirOwnersMoments() throws Exception {
        start("");
        Wolf wolf = t.wolf();
        Block jukebox = new Location(t.world, 2, 64, 2).getBlock();
        jukebox.setType(Material.JUKEBOX);
        Block ore = new Location(t.world, 3, 64, 3).getBlock();
        ore.setType(Material.DIAMOND_ORE);
        ItemStack disc = new ItemStack(Material.MUSIC_DISC_CAT, 1);
        List<Runnable> moments = List.of(
                () -> t.call(new PlayerDeathEvent(t.owner)),
                () -> t.call(new EntityDamageEvent(t.owner, 3)),
                () -> t.call(new PlayerItemConsumeEvent(t.owner, new ItemStack(Material.COOKED_BEEF, 1))),
                () -> t.call(new PlayerFishEvent(t.owner, PlayerFishEvent.State.CAUGHT_FISH)),
                () -> t.call(new BlockBreakEvent(ore, t.owner)),
                () -> t.call(new PlayerAdvancementDoneEvent(t.owner, () -> () -> true)),
                () -> t.call(new PlayerInteractEvent(t.owner, Action.RIGHT_CLICK_BLOCK, disc, jukebox)));
        // An urgent thought needs 2 s since the pet's last bubble, so it comes first.
        List<String> lines = List.of("Owner!! No! Come back!", "Owner, are you hurt?", "Enjoy your Cooked beef, Owner.",
                "A fish! Well caught, Owner!", "Shiny! You're so clever, Owner.", "I always knew you could do it!",
                "I like this song. It sounds like home.");
        for (int i = 0; i < moments.size(); i++) {
            // Each moment after the first waits on t.ready so the previous bubble cannot hold back
            // the next line.
            if (i > 0) t.ready();
            assertEquals(lines.get(i), t.said(wolf, moments.get(i), 31), lines.get(i));
            t.server.tick(21);
        }

        t.ready();
        // A potion, a recipe advancement with no display, a bite on the line and plain stone give
        // no thought.
        t.call(new PlayerItemConsumeEvent(t.owner, new ItemStack(Material.POTION, 1)));
        t.call(new PlayerAdvancementDoneEvent(t.owner, () -> null));
        t.call(new PlayerFishEvent(t.owner, PlayerFishEvent.State.FISHING));
        ore.setType(Material.STONE);
        t.call(new BlockBreakEvent(ore, t.owner));
        t.server.tick(31);
        assertNull(t.bubble(wolf), "potions, recipes, bites and stone are no news");
    }

    @Test
    void explosionsTeleportsAndBreedingAreNews() throws Exception {
        start("");
        Wolf wolf = t.wolf();
        Wolf mate = t.pet(Wolf.class, 8, 8);
        t.call(new EntityExplodeEvent(t.at(3, 3)));
        t.server.tick(7);
        // An explosion three blocks off reaches the owner's nearby wolf within 7 ticks.
        assertEquals("Boom! Owner, are you all right?", t.bubble(wolf));
        t.server.tick(21);

        t.call(new EntityBreedEvent(mate, wolf));
        t.server.tick(11);
        // After breeding, the mate speaks first and the wolf only within the next 20 ticks.
        assertEquals("A little one! Our family grows.", t.bubble(mate));
        assertNull(t.bubble(wolf));
        t.server.tick(20);
        assertEquals("A little one! Our family grows.", t.bubble(wolf));
        t.server.tick(21);

        t.ready();
        Location from = wolf.getLocation();
        t.call(new EntityTeleportEvent(wolf, from, t.at(0.5, 10)));
        // A hop of 7.5 blocks is not news, while the jump two blocks further is.
        assertNull(t.within(wolf, 11), "a hop of 7.5 blocks");
        assertEquals("Whoa! Where are we? Oh, you're here. Good.",
                t.said(wolf, () -> t.call(new EntityTeleportEvent(wolf, from, t.at(0.5, 12))), 11));
    }

    @Test
    void bubblesShowOnlyToWhomTheyShouldAndPerchOnRideablePets() throws Exception {
        start("visibility: owner\n");
        Horse horse = t.pet(Horse.class, 0.5, 2.5);
        Player guest = t.join("Guest");
        t.owner.performCommand("ixrevo test idle");
        t.server.tick(1);
        TextDisplay root = t.world.getEntitiesByClass(TextDisplay.class).stream()
                .filter(d -> d.getPassengers().size() > 1).findFirst().orElseThrow();
        assertNull(root.getVehicle());
        assertTrue(t.owner.canSee(root));
        assertFalse(guest.canSee(root));

        horse.teleport(t.at(4, 4));
        t.server.tick(2);
        // The root follows the horse to its exact spot within 2 ticks.
        assertEquals(0, root.getLocation().distanceSquared(horse.getLocation()));
        t.server.tick(18);
        // By tick 20 the bubble is gone.
        assertEquals(0, t.displays());
    }

    @Test
    void configSpeaksSpanishAndQuietsWorldsSpeciesAndTriggers() throws Exception {
        start("language: es\n");
        Wolf wolf = t.wolf();
        t.owner.performCommand("ixrevo test fed");
        t.server.tick(1);
        assertEquals("¡filete! ¡Gracias, Owner!", t.bubble(wolf));
        // Both the bubble and the command reply use the Spanish file, including the species name.
        assertEquals("[IxreVo] Lobo piensa en fed.", t.owner.messages().get(0));
        t.server.tick(21);

        ConsoleCommandSender console = t.server.getConsoleSender();
        // Each config alone silences the wolf, with a reload before each hit.
        for (String quiet : List.of("disabled-worlds: [world]\n", "species: {wolf: false}\n",
                "disabled-triggers: [hit_by_owner]\n")) {
            t.config(quiet);
            t.server.dispatchCommand(console, "ixrevo reload");
            t.call(new EntityDamageByEntityEvent(t.owner, wolf, 3));
            t.server.tick(3);
            assertNull(t.bubble(wolf), quiet);
        }
        // An empty config makes the wolf speak again, so the silence came from those settings.
        t.config("");
        t.server.dispatchCommand(console, "ixrevo reload");
        t.call(new EntityDamageByEntityEvent(t.owner, wolf, 3));
        t.server.tick(3);
        assertNotNull(t.bubble(wolf));
    }

    // ---- the rules: who may speak when, and who may run what

    private Runnable treasure() {
        // The ore is set again on each run so the same block can be broken more than once.
        Block ore = new Location(t.world, 0, 60, 0).getBlock();
        return () -> {
            ore.setType(Material.DIAMOND_ORE);
            t.call(new BlockBreakEvent(ore, t.owner));
        };
    }

    @Test
    void cooldownsAndTiersDecideWhetherAPetMaySpeak() throws Exception {
        start("");
        Wolf wolf = t.wolf();
        Runnable hit = () -> t.call(new EntityDamageByEntityEvent(t.owner, wolf, 3));
        hit.run();
        assertEquals("Why, Owner? Did I do something wrong?", t.within(wolf, 3));
        t.server.tick(21);
        hit.run();
        // A second owner hit 21 ticks later is still on cooldown.
        assertNull(t.within(wolf, 3), "on cooldown");

        t.owner.performCommand("ixrevo test petted");
        treasure().run();
        t.call(new EntityExplodeEvent(t.at(1, 1)));
        t.server.tick(7);
        // The treasure reaction cannot replace the forced bubble, nor can the explosion, since
        // danger needs 2 s since the pet's last bubble.
        assertEquals("<3 Best human ever.", t.bubble(wolf), "no reaction interrupts, nor danger within 2 s");
        // Waited in real time, because that gap is measured in wall-clock milliseconds.
        Thread.sleep(2100);
        t.call(new EntityExplodeEvent(t.at(1, 1)));
        t.server.tick(7);
        assertEquals("Boom! Owner, are you all right?", t.bubble(wolf));
    }

    @Test
    void aFullScreenAndACrowdKeepPetsQuiet() throws Exception {
        start("max-bubbles-per-player: 1\n");
        Wolf wolf = t.wolf();
        Cat cat = t.pet(Cat.class, 8, 8);
        t.owner.performCommand("ixrevo test idle");
        Runnable hit = () -> t.call(new EntityDamageByEntityEvent(t.owner, cat, 3));
        hit.run();
        // The idle bubble fills the owner's one slot, so the cat stays quiet until it has ended.
        assertNull(t.within(cat, 3));
        t.server.tick(21);
        hit.run();
        assertEquals("Why, Owner? Did I do something wrong?", t.within(cat, 3));

        t.config("");
        t.server.dispatchCommand(t.server.getConsoleSender(), "ixrevo reload");
        List<Wolf> pack = List.of(t.pet(Wolf.class, 0.5, 7), t.pet(Wolf.class, 0.5, -7), t.pet(Wolf.class, -9, 0.5));
        treasure().run();
        t.server.tick(17);
        // Of the four wolves near the owner, only two speak about the treasure.
        assertEquals("Shiny! You're so clever, Owner.", t.bubble(wolf));
        assertEquals("Shiny! You're so clever, Owner.", t.bubble(pack.get(0)));
        assertNull(t.bubble(pack.get(1)));
        assertNull(t.bubble(pack.get(2)));
    }

    @Test
    void commandsCheckThePlayerThenThePermissionThenTheOwner() throws Exception {
        start("");
        t.wolf();
        Player guest = t.join("Guest");
        guest.teleport(t.at(0.5, 0.5));
        t.owner.teleport(t.at(20, 20));
        // The guest stands by the wolf and the owner far away. Without permission, set, test and
        // reload are refused before any owner check.
        for (String command : List.of("set loyal", "test fed", "reload")) guest.performCommand("ixrevo " + command);
        guest.setPermission("ixrevo.info", false);
        guest.performCommand("ixrevo info");
        guest.setPermission("ixrevo.admin", true);
        guest.setPermission("ixrevo.info", true);
        // With admin and info granted, a guest may read another player's pet.
        guest.performCommand("ixrevo info");
        t.server.dispatchCommand(t.server.getConsoleSender(), "ixrevo set loyal");
        List<String> messages = guest.messages();
        assertEquals(List.of("[IxreVo] You don't have permission to do that."),
                messages.subList(0, 4).stream().distinct().toList());
        assertEquals("--- Wolf (Wolf) ---", messages.get(4));
        // The console is refused as a non-player before permissions are checked.
        assertEquals(List.of("[IxreVo] Only players can do that."), t.server.getConsoleSender().messages());
    }
}
