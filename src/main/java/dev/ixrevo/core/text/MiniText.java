package dev.ixrevo.core.text;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Parses the small tag subset used in lang files and config strings into text
 * spans, leaving rendering to each platform.
 *
 * <pre>&lt;gold&gt;Name&lt;/gold&gt; &lt;b&gt;word&lt;/b&gt;</pre>
 *
 * Supported tags: named chat colors, {@code #RRGGBB}, {@code b}/{@code bold},
 * {@code i}/{@code em}/{@code italic}. Unrecognized tags are left as literal
 * text.
 *
 * Rules: a style left unclosed at end-of-input simply applies to everything
 * through the end. A closing tag with no matching open is kept as literal
 * text; one with a match also closes every style opened after it.
 */
public final class MiniText {

    /** One contiguous run of text with a single style applied to it. */
    public record Span(Object value, Integer color, boolean bold, boolean italic) {}

    private record Style(String tag, Integer color, boolean bold, boolean italic) {}

    private static final Map<String, Integer> COLORS = Map.ofEntries(
            Map.entry("black", 0x000000),
            Map.entry("dark_blue", 0x0000AA),
            Map.entry("dark_green", 0x00AA00),
            Map.entry("dark_aqua", 0x00AAAA),
            Map.entry("dark_red", 0xAA0000),
            Map.entry("dark_purple", 0xAA00AA),
            Map.entry("gold", 0xFFAA00),
            Map.entry("gray", 0xAAAAAA),
            Map.entry("grey", 0xAAAAAA),
            Map.entry("dark_gray", 0x555555),
            Map.entry("dark_grey", 0x555555),
            Map.entry("blue", 0x5555FF),
            Map.entry("green", 0x55FF55),
            Map.entry("aqua", 0x55FFFF),
            Map.entry("red", 0xFF5555),
            Map.entry("light_purple", 0xFF55FF),
            Map.entry("yellow", 0xFFFF55),
            Map.entry("white", 0xFFFFFF)
    );

    private MiniText() {}

    /**
     * @param placeholders lowercased tag name to value; values of String type
     *        are left as-is, anything else is passed through for the platform
     *        to render. Unknown tags are kept literally.
     */
    public static List<Span> parse(String input, Map<String, Object> placeholders) {
        List<Span> spans = new ArrayList<>();
        Deque<Style> stack = new ArrayDeque<>();
        // This base entry has an empty tag and is never popped, because both unwind checks require
        // size() > 1, so peek() never returns null.
        stack.push(new Style("", null, false, false));
        StringBuilder buffer = new StringBuilder();

        int i = 0;
        while (i < input.length()) {
            char c = input.charAt(i);
            // A '<' with no later '>' is plain text; the indexOf scans the rest of the input for
            // each such '<'.
            int close = c == '<' ? input.indexOf('>', i) : -1;
            if (close < 0) {
                buffer.append(c);
                i++;
                continue;
            }
            // Tags are trimmed and lowercased, so "< GOLD >" works like "<gold>" and placeholder
            // keys must be lowercase to match.
            String tag = input.substring(i + 1, close).trim().toLowerCase(Locale.ROOT);
            String name;
            Style top = stack.peek();

            if (tag.startsWith("/")) {
                name = alias(tag.substring(1));
                // Matches a style at any depth, not only the top. "</>" matches the empty base
                // tag, so with any style open it unwinds them all.
                if (stack.stream().anyMatch(s -> s.tag.equals(name)) && stack.size() > 1) {
                    // Flush before popping so the buffered text keeps the style that was in force
                    // while it was written.
                    flush(spans, buffer, top);
                    while (stack.size() > 1 && !stack.pop().tag.equals(name)) {
                        // unwind to and through the matching opener
                    }
                    i = close + 1;
                    continue;
                }
            } else if (placeholders.containsKey(tag)) {
                flush(spans, buffer, top);
                Object value = placeholders.get(tag);
                // A placeholder takes the current style. Its value is not parsed for tags.
                spans.add(new Span(value instanceof String s ? s : value,
                        top.color, top.bold, top.italic));
                i = close + 1;
                continue;
            } else {
                name = alias(tag);
                Style next = style(name, top);
                if (next != null) {
                    flush(spans, buffer, top);
                    stack.push(next);
                    i = close + 1;
                    continue;
                }
            }
            // Unknown tag: emit the '<' and let scanning continue.
            buffer.append(c);
            i++;
        }
        flush(spans, buffer, stack.peek());
        return spans;
    }

    private static String alias(String tag) {
        return switch (tag) {
            case "b" -> "bold";
            case "i", "em" -> "italic";
            default -> tag;
        };
    }

    private static Style style(String tag, Style parent) {
        if (tag.equals("bold")) {
            // Bold and italic keep the parent's color and other flag, so nested styles accumulate.
            return new Style(tag, parent.color, true, parent.italic);
        }
        if (tag.equals("italic")) {
            return new Style(tag, parent.color, parent.bold, true);
        }
        Integer color = COLORS.get(tag);
        // Runs after lowercasing, so "#FFAA00" is accepted too and yields 0xFFAA00. Other lengths
        // are left literal.
        if (color == null && tag.matches("#[0-9a-f]{6}")) {
            color = Integer.parseInt(tag.substring(1), 16);
        }
        return color == null ? null : new Style(tag, color, parent.bold, parent.italic);
    }

    private static void flush(List<Span> spans, StringBuilder buffer, Style style) {
        // An empty buffer adds no span, so back-to-back tags never produce empty spans.
        if (buffer.length() > 0) {
            spans.add(new Span(buffer.toString(), style.color, style.bold, style.italic));
            buffer.setLength(0);
        }
    }
}
