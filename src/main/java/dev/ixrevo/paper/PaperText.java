package dev.ixrevo.paper;

import dev.ixrevo.core.bubble.Bubble;
import dev.ixrevo.core.bubble.Names;
import dev.ixrevo.core.config.LangStore;

import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.entity.Entity;

/**
 * Platform text helpers kept out of core: entity names, MiniMessage
 * parsing, and colored-bubble rendering.
 */
final class PaperText {
    private PaperText() {}

    /** Resolves an entity's name from its type key and its custom name, if any. */
    static String entityName(LangStore lang, Entity entity) {
        // A custom name is reduced to plain text, so its formatting is dropped. Null when there is
        // none.
        Component custom = entity.customName();
        String plain = custom == null ? null : PlainTextComponentSerializer.plainText().serialize(custom);
        return Names.mob(lang, entity.getType().getKey().getKey(), plain);
    }

    private static final MiniMessage MINI = MiniMessage.miniMessage();

    /** Player-derived values are inserted unparsed so a name can't inject
     *  MiniMessage tags. */
    static Component message(LangStore lang, String key, Map<String, Object> vars) {
        TagResolver.Builder resolvers = TagResolver.builder();
        for (Map.Entry<String, Object> var : vars.entrySet()) {
            // Component values are inserted as they are. Anything else goes through String.valueOf
            // and is inserted unparsed, so a null value prints as "null".
            resolvers.resolver(var.getValue() instanceof Component component
                    ? Placeholder.component(var.getKey(), component)
                    : Placeholder.unparsed(var.getKey(), String.valueOf(var.getValue())));
        }
        // The lang entry is the MiniMessage template, and only the resolvers above fill its
        // placeholders.
        return MINI.deserialize(lang.raw(key), resolvers.build());
    }

    /** Builds the bubble text line by line, applying each run's bold,
     *  italic and color over the bubble's base text color. */
    static Component bubble(Bubble bubble) {
        TextComponent.Builder out = Component.text()
                .color(TextColor.color(bubble.textRgb()));
        List<List<Bubble.Run>> lines = bubble.lines();
        for (int i = 0; i < lines.size(); i++) {
            // Newlines go only between lines, never after the last.
            if (i > 0) out.append(Component.newline());
            for (Bubble.Run run : lines.get(i)) {
                // Bold and italic are set explicitly to true or false, so each run overrides
                // anything it would otherwise inherit.
                TextComponent part = Component.text(run.text())
                        .decoration(TextDecoration.BOLD, run.bold())
                        .decoration(TextDecoration.ITALIC, run.italic());
                out.append(run.rgb() == null ? part : part.color(TextColor.color(run.rgb())));
            }
        }
        return out.build();
    }
}
