/*
 * Turns server events into calls on the core's PetEvents and does the sorting the core cannot:
 * whether an entity is a pet with an online owner, whether damage was fatal or came from the
 * owner, and whether an item was really eaten. Pets are found through PaperPet.of, whose null
 * result the handlers read as "not a pet", and owners through ownerOf. Lifecycle handlers keep the
 * plugin's hidden set, the scanner's per-player tasks and the director's owner records in step
 * with joins, quits, respawns and world changes. Work that needs the world to settle runs a tick
 * or a second later on the entity's or player's scheduler. Most handlers run at MONITOR and skip
 * cancelled events, so they only observe outcomes. The two petting handlers run at HIGH because
 * they cancel the event themselves.
 */
package dev.ixrevo.paper;

import dev.ixrevo.core.Personality;
import dev.ixrevo.core.bubble.Names;
import dev.ixrevo.core.thought.PetEvents;

import io.papermc.paper.advancement.AdvancementDisplay;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.advancement.Advancement;
import org.bukkit.block.Block;
import org.bukkit.entity.Cat;
import org.bukkit.entity.Enemy;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Parrot;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Tameable;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.entity.EntityBreedEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityTameEvent;
import org.bukkit.event.entity.EntityTeleportEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerAdvancementDoneEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.world.EntitiesLoadEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

/**
 * Translates Bukkit events into the engine's {@link PetEvents} — damage, death, taming,
 * eating, advancements, music, breeding — plus bubble cleanup on chunk load. The handlers
 * sort what happened; the engine decides what (if anything) the pet says about it.
 */
final class PetListener implements Listener {

    private final IxreVoPlugin plugin;

    PetListener(IxreVoPlugin plugin) {
        this.plugin = plugin;
    }

    private PetEvents events() {
        return plugin.events();
    }

    // ------------------------------------------------------------------ lifecycle
    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // The hidden flag is rebuilt from persistent data on every join, because onQuit removes it
        // from the in-memory set.
        Player player = event.getPlayer();
        plugin.setHidden(player.getUniqueId(), player.getPersistentDataContainer()
            .has(plugin.keys().hidden, PersistentDataType.BYTE));
        plugin.scanner().start(player);   // per-player scan task
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Stops the scan, drops the hidden flag and has the director forget the owner. The
        // player's persistent data is not touched, so the hidden key is still there on the next
        // join.
        UUID id = event.getPlayer().getUniqueId();
        plugin.scanner().stop(id);
        plugin.setHidden(id, false);
        plugin.director().forgetOwner(id);
    }

    @EventHandler
    public void onRespawn(PlayerRespawnEvent event) {
        // A second later, restart the player's scan task if it is gone.
        Player player = event.getPlayer();
        // Twenty ticks is one second at the normal tick rate. ensure only starts a task when the
        // tracked one is missing or cancelled, so a scan that is still running is left as it is.
        player.getScheduler().runDelayed(plugin, task -> plugin.scanner().ensure(player), null, 20L);
    }

    @EventHandler
    public void onChangedWorld(PlayerChangedWorldEvent event) {
        // Same check as after a respawn, but done at once.
        plugin.scanner().ensure(event.getPlayer());
    }

    @EventHandler
    public void onEntitiesLoad(EntitiesLoadEvent event) {
        // Covers chunks that load after startup, which removeOrphanBubbles could not reach on
        // enable.
        for (Entity entity : event.getEntities()) {
            if (entity instanceof TextDisplay
                    && entity.getPersistentDataContainer()
                        .has(plugin.keys().bubble, PersistentDataType.BYTE)) {
                entity.remove();   // orphaned bubble left behind by an unclean shutdown
            }
        }
    }

    // ------------------------------------------------------------------ bonding
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onTame(EntityTameEvent event) {
        // Only tames by a player count; any other owner is ignored.
        if (!(event.getOwner() instanceof Player owner)) return;
        if (!(event.getEntity() instanceof Tameable tameable)) return;
        // Wait a tick so the entity is fully tamed before reading it as a pet.
        tameable.getScheduler().runDelayed(plugin, task -> {
            // A null pet or a disabled species ends the task with no hint and no event.
            PaperPet pet = PaperPet.of(plugin, tameable);
            if (pet == null || !plugin.settings().speciesEnabled(pet.species())) return;
            // The personality is ensured before the hint because the hint shows its name, read
            // from the lang key personality.<id>.name.
            Personality personality = plugin.director().ensurePersonality(pet);
            // A blank tamed-hint message turns the hint off, but the tamed event still fires.
            if (!plugin.lang().raw("messages.tamed-hint").isBlank()) {
                owner.sendActionBar(PaperText.message(plugin.lang(), "messages.tamed-hint",
                    Map.of("pet", pet.name(), "personality",
                        plugin.lang().raw("personality." + personality.id() + ".name"))));
            }
            events().tamed(pet, PaperPet.owner(owner));
        }, null, 1L);
    }

    // -------------------------------------------------------- petting & feeding
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInteractPet(PlayerInteractEntityEvent event) {
        Player player = event.getPlayer();
        PaperPet pet = PaperPet.of(plugin, event.getRightClicked());
        // Only the owner's own pet gets past here; clicks on other players' pets or on non-pets
        // return at once.
        if (pet == null || !player.getUniqueId().equals(pet.ownerId())) return;
        if (!plugin.settings().speciesEnabled(pet.species())) return;

        // Sneak-click to pet — never on rideable pets.
        ItemStack main = player.getInventory().getItemInMainHand();
        // Sneak-click petting needs the setting, sneaking, an empty main hand, a species that
        // isn't rideable and the ixrevo.pet permission. If any of these fails, the click falls
        // through to the feeding check.
        if (plugin.settings().pettingSneakClick && player.isSneaking()
                && main.getType().isAir() && !pet.species().rideable()
                && player.hasPermission("ixrevo.pet")) {
            // The server fires this event once per hand, so both are cancelled, but pet runs only
            // for the main hand and one click pets once.
            event.setCancelled(true);
            if (event.getHand() == EquipmentSlot.HAND) pet(player, pet);
            return;
        }

        // Feeding: only food this species eats.
        EquipmentSlot hand = event.getHand();
        // The item is read from the hand the event fired for, so feeding with the off hand works
        // too.
        ItemStack held = player.getInventory().getItem(hand);
        Material food = held.getType();
        // The species decides what it eats by item id; anything else returns without an event.
        if (!pet.species().eats(PaperPet.itemId(food))) return;
        // The stack size is compared one tick later. For example, a stack of 5 that is 4
        // afterwards, or a different item in that hand, counts as eaten; 5 and 5 does not.
        int before = held.getAmount();
        // A tick later, count it as eaten if the held stack shrank or changed; creative always counts.
        player.getScheduler().runDelayed(plugin, task -> {
            ItemStack now = player.getInventory().getItem(hand);
            boolean eaten = player.getGameMode() == GameMode.CREATIVE
                || now.getType() != food || now.getAmount() < before;
            if (eaten) {
                events().fed(pet, PaperPet.owner(player), PaperPet.itemId(food));
            }
        }, null, 1L);
    }

    /**
     * Pressing the swap-hands key while looking at your own pet pets it instead of swapping.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onSwapHands(PlayerSwapHandItemsEvent event) {
        Player player = event.getPlayer();
        if (!plugin.settings().pettingSwapKey || !player.hasPermission("ixrevo.pet")) return;
        // Looks for an entity in the player's line of sight up to 4 blocks away.
        PaperPet pet = PaperPet.of(plugin, player.getTargetEntity(4));
        if (pet == null || !player.getUniqueId().equals(pet.ownerId())) return;
        if (!plugin.settings().speciesEnabled(pet.species())) return;
        // Cancelling keeps the items from swapping hands.
        event.setCancelled(true);
        pet(player, pet);
    }

    private void pet(Player player, PaperPet pet) {
        // A 500 ms cooldown per player. The time is stored even when a try is rejected, so rapid
        // tries keep pushing the window out: tries at 0, 300 and 700 ms pet only at 0, because 700
        // is measured against 300.
        long now = System.currentTimeMillis();
        UUID who = player.getUniqueId();
        Long last = lastPet.put(who, now);
        if (last != null && now - last < 500) return;
        Tameable entity = pet.entity();
        // Effects go above the pet at its height plus the species bubble gap plus 0.75. For
        // example, a pet 0.85 tall with a gap of 0.25 gets them 1.85 blocks above its feet.
        Location at = entity.getLocation().add(0, entity.getHeight()
            + pet.species().bubbleGap() + 0.75, 0);
        if (plugin.settings().pettingHearts) {
            entity.getWorld().spawnParticle(Particle.HEART, at, 5, 0.45, 0.12, 0.45, 0);
        }
        // Cats purr and parrots use their ambient sound; every other species gets the wolf pant.
        Sound sound = entity instanceof Cat ? Sound.ENTITY_CAT_PURR
            : entity instanceof Parrot ? Sound.ENTITY_PARROT_AMBIENT
            : Sound.ENTITY_WOLF_PANT;
        entity.getWorld().playSound(at, sound, 0.8f, 1.1f);
        player.swingMainHand();
        events().petted(pet, PaperPet.owner(player));
    }

    /**
     * Time of each player's last petting try in epoch milliseconds, keyed by player id. The map is
     * concurrent so it can be updated from whichever thread handles a player.
     */
    private final Map<UUID, Long> lastPet = new ConcurrentHashMap<>();

    // ------------------------------------------------------------------ safety
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDamage(EntityDamageEvent event) {
        // Damage that ends at zero or below, for example when it is fully blocked, produces no
        // event.
        if (event.getFinalDamage() <= 0) return;
        Entity victim = event.getEntity();

        if (victim instanceof Player player) {
            // The owner reacts only to hits of at least 2 that leave them alive. 3 damage at 10
            // health counts; 1 damage, or a blow that kills, does not. Deaths go to onPlayerDeath.
            if (event.getFinalDamage() >= 2 && event.getFinalDamage() < player.getHealth()) {
                events().ownerHurt(PaperPet.owner(player));
            }
            return;
        }

        PaperPet pet = PaperPet.of(plugin, victim);
        // ownerOf returns null for a non-pet or an offline owner, and both are ignored.
        Player owner = ownerOf(pet);
        if (owner == null) return;

        // A fatal blow is left to onDeath.
        if (event.getFinalDamage() >= pet.entity().getHealth()) return;

        // Projectiles count as coming from whoever shot them.
        boolean byOwner = false;
        // Damage with no entity source, such as a fall or fire, leaves byOwner false.
        if (event instanceof EntityDamageByEntityEvent byEntity) {
            Entity damager = byEntity.getDamager();
            if (damager instanceof Projectile shot
                    && shot.getShooter() instanceof Entity shooter) {
                damager = shooter;
            }
            // If the shooter is not an entity, for example a dispenser, the projectile stays the
            // damager and never matches the owner.
            byOwner = damager.getUniqueId().equals(owner.getUniqueId());
        }
        events().petHurt(pet, PaperPet.owner(owner), byOwner);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDeath(EntityDeathEvent event) {
        LivingEntity dead = event.getEntity();

        PaperPet deadPet = PaperPet.of(plugin, dead);
        // A pet's death is reported even when its owner is offline. Returning here keeps a dead
        // pet from also counting as a slain mob.
        if (deadPet != null) {
            events().petDied(deadPet);
            return;
        }

        // A monster the owner's pet killed — or the owner, if it was theirs.
        if (!(dead instanceof Player) && dead instanceof Enemy
                && Names.scary(dead.getType().getKey().getKey())) {
            // Only enemies whose type key the core rates as scary reach this point; name is their
            // localised entity name.
            String name = PaperText.entityName(plugin.lang(), dead);
            // A pet's kill wins: if the last hit came from a pet with an online owner, the
            // owner-kill branch is skipped.
            if (dead.getLastDamageCause() instanceof EntityDamageByEntityEvent cause) {
                PaperPet killer = PaperPet.of(plugin, cause.getDamager());
                Player owner = ownerOf(killer);
                if (owner != null) {
                    events().petKilledMob(killer, PaperPet.owner(owner), name);
                    return;
                }
            }
            // Otherwise the kill goes to the player the server records as the killer, if there is
            // one.
            Player killer = dead.getKiller();
            if (killer != null) {
                events().ownerKilledMob(PaperPet.owner(killer), name);
            }
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        // Fires for every player death; no check here looks at whether the player has pets.
        events().ownerDied(PaperPet.owner(player));
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityExplode(EntityExplodeEvent event) {
        explosion(event.getLocation());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockExplode(BlockExplodeEvent event) {
        explosion(event.getBlock().getLocation());
    }

    /**
     * Each pet within 12 blocks each way of the blast whose owner is online gets an event, even if
     * that pet is far from its owner.
     */
    private void explosion(Location at) {
        for (Entity entity : at.getWorld().getNearbyEntities(at, 12, 12, 12)) {
            PaperPet pet = PaperPet.of(plugin, entity);
            Player owner = ownerOf(pet);
            if (owner != null) {
                events().explosionNear(pet, PaperPet.owner(owner));
            }
        }
    }

    // ------------------------------------------------------------------ observing
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onConsume(PlayerItemConsumeEvent event) {
        ItemStack item = event.getItem();
        // Only edible items count, so drinking a potion or milk sends no event.
        if (item.getType().isEdible()) {
            events().ownerAte(PaperPet.owner(event.getPlayer()), PaperPet.itemId(item.getType()));
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onFish(PlayerFishEvent event) {
        // Other fishing states, such as casting or reeling in nothing, are ignored.
        if (event.getState() == PlayerFishEvent.State.CAUGHT_FISH) {
            events().ownerFished(PaperPet.owner(event.getPlayer()));
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        // Every block a player breaks is reported with its material id, whether or not any pet is
        // nearby.
        events().ownerBrokeBlock(PaperPet.owner(event.getPlayer()),
            PaperPet.itemId(event.getBlock().getType()));
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onAdvancement(PlayerAdvancementDoneEvent event) {
        Advancement advancement = event.getAdvancement();
        // Skip recipe unlocks and other advancements that are not announced in chat.
        AdvancementDisplay display = advancement.getDisplay();
        if (display == null || !display.doesAnnounceToChat()) return;
        events().ownerAdvancement(PaperPet.owner(event.getPlayer()));
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onJukebox(PlayerInteractEvent event) {
        Block block = event.getClickedBlock();
        ItemStack item = event.getItem();
        // Needs a right-click on a jukebox with a music disc in hand. The point sent is the
        // block's centre, hence the 0.5 offsets.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK || block == null
                || block.getType() != Material.JUKEBOX
                || item == null || !item.getType().isRecord()) return;
        events().ownerPlayedMusic(PaperPet.owner(event.getPlayer()),
            block.getX() + 0.5, block.getY() + 0.5, block.getZ() + 0.5);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onTeleport(EntityTeleportEvent event) {
        PaperPet pet = PaperPet.of(plugin, event.getEntity());
        Player owner = ownerOf(pet);
        Location to = event.getTo();
        if (owner == null || to == null) return;
        // Comparing squared distance to 64 avoids a square root: 8 squared is 64, so a 9-block hop
        // counts and an 8-block one does not.
        Location from = event.getFrom();
        // Only a world change or a jump of more than 8 blocks counts.
        if (!from.getWorld().equals(to.getWorld()) || from.distanceSquared(to) > 64.0) {
            events().teleported(pet, PaperPet.owner(owner));
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBreed(EntityBreedEvent event) {
        boolean first = true;   // a pair bred in one step is one moment
        // Each parent that is a pet with an online owner gets an event, and only the first of them
        // is flagged first. If only the father qualifies, he is the one flagged.
        for (LivingEntity parent : List.of(event.getMother(), event.getFather())) {
            PaperPet pet = PaperPet.of(plugin, parent);
            Player owner = ownerOf(pet);
            if (owner != null) {
                events().hadBaby(pet, PaperPet.owner(owner), first);
                first = false;
            }
        }
    }

    /**
     * Returns null for a null pet, a pet with no owner id, or an owner who is offline, since
     * Bukkit.getPlayer finds only online players.
     */
    private static Player ownerOf(PaperPet pet) {
        UUID id = pet == null ? null : pet.ownerId();
        return id == null ? null : Bukkit.getPlayer(id);
    }
}
