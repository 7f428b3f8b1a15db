/*
 * Adapts Bukkit command execution and tab completion to the platform-free Commands executor. Each
 * call wraps the sender in a fresh SenderActor, through which handlers send language-keyed
 * messages, read owner and looked-at pet snapshots, and toggle the player's hidden-bubble
 * preference. The player-only methods cast the sender to Player, so they assume isPlayer()
 * returned true.
 */
package dev.ixrevo.paper;

import dev.ixrevo.core.command.Actor;
import dev.ixrevo.core.command.Commands;
import dev.ixrevo.core.platform.OwnerView;
import dev.ixrevo.core.platform.PetView;

import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataType;

/**
 * Maps a Bukkit sender to the platform-free {@link Commands} executor —
 * handlers never see Bukkit.
 */
final class PaperCommand implements CommandExecutor, TabCompleter {
    /** Reach when picking the pet a player is looking at. */
    private static final int LOOK_RANGE = 8;

    private final IxreVoPlugin plugin;
    private final Commands commands;

    PaperCommand(IxreVoPlugin plugin, Commands commands) {
        this.plugin = plugin;
        this.commands = commands;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        commands.run(new SenderActor(sender), label, args);
        // Returning true tells Bukkit the command was handled, so it never falls back to the usage
        // message from the plugin descriptor.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return commands.complete(new SenderActor(sender), args);
    }

    /** A Bukkit CommandSender behind the platform-free Actor interface. */
    private final class SenderActor implements Actor {
        private final CommandSender sender;

        SenderActor(CommandSender sender) {
            this.sender = sender;
        }

        @Override public boolean isPlayer() { return sender instanceof Player; }

        @Override public boolean has(String permission) {
            return sender.hasPermission(permission);
        }

        @Override public void send(String langKey, Map<String, Object> vars) {
            Component text = PaperText.message(plugin.lang(), langKey, vars);
            // The prefix is parsed separately with no placeholders and the message is appended to
            // it, so only keys Commands marks as prefixed get it.
            if (Commands.prefixed(langKey)) {
                text = PaperText.message(plugin.lang(), "messages.prefix", Map.of()).append(text);
            }
            sender.sendMessage(text);
        }

        @Override public OwnerView view() {
            return PaperPet.owner((Player) sender);
        }

        @Override public PetView lookedAtPet() {
            // getTargetEntity returns null when nothing is within eight blocks, and PaperPet.of
            // yields null for that or for any untamed or unsupported entity, so this can return
            // null.
            return PaperPet.of(plugin, ((Player) sender).getTargetEntity(LOOK_RANGE));
        }

        @Override public boolean bubblesHidden() {
            return plugin.isHidden(((Player) sender).getUniqueId());
        }

        @Override public void setBubblesHidden(boolean hidden) {
            Player player = (Player) sender;
            // The flag is kept in the player's persistent data so it outlives the session, while
            // setHidden below updates the plugin's live copy that the renderer reads; both must
            // change together.
            if (hidden) {
                player.getPersistentDataContainer()
                        .set(plugin.keys().hidden, PersistentDataType.BYTE, (byte) 1);
            } else {
                player.getPersistentDataContainer().remove(plugin.keys().hidden);
            }
            plugin.setHidden(player.getUniqueId(), hidden);
        }
    }
}
