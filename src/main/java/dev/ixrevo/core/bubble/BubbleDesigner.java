/*
 * Lays out a speech bubble in pixel units from a lang line, its trigger and the configured
 * settings. design builds a glyph list from the optional category prefix and the MiniText-parsed
 * line, then wraps it using FontWidths advances. It sizes a rounded frame around the widest line,
 * adds a pointer or dot tail under the frame, and groups the glyphs into styled runs. The keyframe
 * timeline and lifetime come from settings.displayTicks and settings.animation, and plainText
 * keeps only the line, never the prefix.
 */
package dev.ixrevo.core.bubble;

import dev.ixrevo.core.Trigger;
import dev.ixrevo.core.config.LangStore;
import dev.ixrevo.core.config.Settings;
import dev.ixrevo.core.text.MiniText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Turns {@code line + trigger + palette} into a {@link Bubble}: font
 * metrics for the wrap, the palette of the trigger's category for the
 * colours, and a handful of keyframes for the motion.
 */
public final class BubbleDesigner {

    /**
     * Paddings and tail heights in pixels; the chosen tail height also becomes the frame's bottom
     * edge.
     */
    private static final int PAD_X = 4;
    private static final int PAD_Y = 2;
    private static final int DOTS_HEIGHT = 14;
    private static final int POINTER_HEIGHT = 6;

    private record Glyph(int codePoint, Integer rgb, boolean bold, boolean italic) {
    }

    private BubbleDesigner() {
    }

    public static Bubble design(Settings settings, LangStore lang, String line, Trigger trigger,
                                Map<String, Object> placeholders) {
        Trigger.Category category = trigger.category();
        Settings.Palette palette = settings.palette(category);

        List<Glyph> glyphs = new ArrayList<>();
        // The prefix is looked up per category, parsed with no placeholders and followed by one
        // space, so wrap treats it as a separate word.
        String prefix = lang.rawOrNull("bubble.prefix." + category.id());
        if (prefix != null && !prefix.isBlank()) {
            append(glyphs, MiniText.parse(prefix, Map.of()));
            glyphs.add(new Glyph(' ', null, false, false));
        }
        List<MiniText.Span> textSpans = MiniText.parse(line, placeholders);
        append(glyphs, textSpans);

        // Danger lines get a pointer tail; everything else gets thought dots.
        List<List<Glyph>> lines = wrap(glyphs, settings.lineWidth);
        // Width comes from the widest wrapped line; a line that wraps to nothing still counts as
        // one line of height.
        int textWidth = 0;
        for (List<Glyph> l : lines) textWidth = Math.max(textWidth, width(l));
        int lineCount = Math.max(1, lines.size());
        boolean pointer = category == Trigger.Category.DANGER;
        // With the tail off, the frame still lifts 1 px off the anchor; otherwise it sits on top
        // of the 6 px pointer or the 14 px dots.
        int tail = !settings.tail ? 1 : pointer ? POINTER_HEIGHT : DOTS_HEIGHT;
        // Geometry in pixels: 1 px = 1/40 block at scale 1.
        float w = Math.max(10, textWidth - 1) + 2 * PAD_X + 2; // -1 drops the trailing glyph gap
        // Worked example: 40 px of widest text on 2 lines gives w = 39 + 8 + 2 = 49 and h = 20 - 2
        // + 4 + 2 = 24, so the frame spans x -24.5 to 24.5.
        float h = 10 * lineCount - 2 + 2 * PAD_Y + 2;
        float left = -w / 2, bottom = tail;

        List<Bubble.Rect> rects = new ArrayList<>();
        frame(rects, left, bottom, w, h, palette);
        if (settings.tail) {
            if (pointer) pointer(rects, palette);
            else dots(rects, palette);
        }

        // Plain text joins only the line's spans, so the prefix never reaches plainText.
        StringBuilder plain = new StringBuilder();
        for (MiniText.Span span : textSpans) plain.append(span.value());
        // Text starts at x 0 and y bottom + 1; over the dots that is 14 + 1 + 2 - 2 = 15.
        return new Bubble(
                rects, runs(lines), palette.text(),
                0, bottom + 1 + PAD_Y - 2,
                keyframes(settings, pointer),
                settings.displayTicks, trigger.tier(),
                plain.toString());
    }

    /**
     * Newlines become spaces, so line breaks happen only where wrap decides.
     */
    private static void append(List<Glyph> out, List<MiniText.Span> spans) {
        for (MiniText.Span span : spans) {
            String text = String.valueOf(span.value());
            text.codePoints().forEach(cp -> out.add(new Glyph(cp == '\n' ? ' ' : cp, span.color(), span.bold(), span.italic())));
        }
    }

    private static int width(List<Glyph> glyphs) {
        int total = 0;
        for (Glyph g : glyphs) total += FontWidths.advance(g.codePoint, g.bold);
        return total;
    }

    /** Word wrap by font advance widths, bold = +1 px per glyph. */
    private static List<List<Glyph>> wrap(List<Glyph> glyphs, int maxWidth) {
        // Splits the glyphs into words at spaces and drops empty words, so repeated spaces
        // collapse into one.
        List<List<Glyph>> words = new ArrayList<>();
        List<Glyph> word = new ArrayList<>();
        for (Glyph g : glyphs) {
            if (g.codePoint == ' ') {
                if (!word.isEmpty()) {
                    words.add(word);
                    word = new ArrayList<>();
                }
            } else {
                word.add(g);
            }
        }
        if (!word.isEmpty()) words.add(word);

        List<List<Glyph>> lines = new ArrayList<>();
        List<Glyph> current = new ArrayList<>();
        int currentWidth = 0;
        for (List<Glyph> w : words) {
            int ww = width(w);
            // The joining space takes the next word's style, including its bold width.
            Glyph space = new Glyph(' ', w.get(0).rgb, w.get(0).bold, w.get(0).italic);
            int spaceWidth = FontWidths.advance(' ', w.get(0).bold);
            // A word joins the current line only if it fits together with its space; with maxWidth
            // 50, a 30 px line, a 4 px space and a 20 px word make 54, so the word opens a new
            // line.
            if (!current.isEmpty() && currentWidth + spaceWidth + ww <= maxWidth) {
                current.add(space);
                current.addAll(w);
                currentWidth += spaceWidth + ww;
            } else {
                if (!current.isEmpty()) {
                    lines.add(current);
                    current = new ArrayList<>();
                    currentWidth = 0;
                }
                for (Glyph g : w) { // a word wider than the line is hard-split
                    int gw = FontWidths.advance(g.codePoint, g.bold);
                    // Breaks before a glyph that would overflow, but a line always takes at least
                    // one glyph, so a glyph wider than maxWidth still gets a line of its own.
                    if (!current.isEmpty() && currentWidth + gw > maxWidth) {
                        lines.add(current);
                        current = new ArrayList<>();
                        currentWidth = 0;
                    }
                    current.add(g);
                    currentWidth += gw;
                }
            }
        }
        if (!current.isEmpty()) lines.add(current);
        return lines;
    }

    /**
     * Merges neighbouring glyphs with equal colour, bold and italic into one run; each change of
     * style closes the previous run.
     */
    private static List<List<Bubble.Run>> runs(List<List<Glyph>> lines) {
        List<List<Bubble.Run>> out = new ArrayList<>();
        for (List<Glyph> line : lines) {
            List<Bubble.Run> runs = new ArrayList<>();
            StringBuilder text = new StringBuilder();
            Glyph style = null;
            for (Glyph g : line) {
                if (style != null && (!Objects.equals(style.rgb, g.rgb) || style.bold != g.bold || style.italic != g.italic)) {
                    runs.add(new Bubble.Run(text.toString(), style.rgb, style.bold, style.italic));
                    text.setLength(0);
                }
                style = g;
                text.appendCodePoint(g.codePoint);
            }
            if (style != null) runs.add(new Bubble.Run(text.toString(), style.rgb, style.bold, style.italic));
            out.add(runs);
        }
        return out;
    }

    /**
     * Three outline rects of decreasing inset form a stepped, rounded border one pixel outside the
     * box; three fill rects on the layer in front cut the same shape one pixel in.
     */
    private static void frame(List<Bubble.Rect> out, float x, float y, float w, float h, Settings.Palette p) {
        int o = p.outline(), f = p.fill();
        out.add(new Bubble.Rect(x + 3, y - 1, w - 6, h + 1, o, Bubble.LAYER_OUTLINE));
        out.add(new Bubble.Rect(x + 1, y, w - 2, h - 1, o, Bubble.LAYER_OUTLINE));
        out.add(new Bubble.Rect(x, y + 3, w, h - 6, o, Bubble.LAYER_OUTLINE));
        out.add(new Bubble.Rect(x + 3, y + 1, w - 6, h - 2, f, Bubble.LAYER_FILL));
        out.add(new Bubble.Rect(x + 2, y + 2, w - 4, h - 4, f, Bubble.LAYER_FILL));
        out.add(new Bubble.Rect(x + 1, y + 3, w - 2, h - 6, f, Bubble.LAYER_FILL));
    }

    /**
     * Two rounded dots rise from the anchor: a 5 px one at y 0 and a 7 px one at y 6, ending at y
     * 13, just under the 14 px frame bottom.
     */
    private static void dots(List<Bubble.Rect> out, Settings.Palette p) {
        dot(out, -6.5f, 0, 5, p);
        dot(out, -4.5f, 6, 7, p);
    }

    private static void dot(List<Bubble.Rect> out, float x, float y, float size, Settings.Palette p) {
        out.add(new Bubble.Rect(x + 1, y, size - 2, size, p.outline(), Bubble.LAYER_OUTLINE));
        out.add(new Bubble.Rect(x, y + 1, size, size - 2, p.outline(), Bubble.LAYER_OUTLINE));
        out.add(new Bubble.Rect(x + 1, y + 1, size - 2, size - 2, p.fill(), Bubble.LAYER_FILL));
    }

    /**
     * A stepped triangle widens from 2 px at the anchor to 8 px at y 3; its 4 px tall fill reaches
     * y 7, covering the frame's bottom outline rows at y 5 and 6, so the tail opens into the
     * bubble.
     */
    private static void pointer(List<Bubble.Rect> out, Settings.Palette p) {
        int o = p.outline(), f = p.fill();
        out.add(new Bubble.Rect(-1, 0, 2, 1, o, Bubble.LAYER_OUTLINE));
        out.add(new Bubble.Rect(-2, 1, 4, 1, o, Bubble.LAYER_OUTLINE));
        out.add(new Bubble.Rect(-3, 2, 6, 1, o, Bubble.LAYER_OUTLINE));
        out.add(new Bubble.Rect(-4, 3, 8, 2, o, Bubble.LAYER_OUTLINE));
        out.add(new Bubble.Rect(-1, 1, 2, 1, f, Bubble.LAYER_FILL));
        out.add(new Bubble.Rect(-2, 2, 4, 1, f, Bubble.LAYER_FILL));
        out.add(new Bubble.Rect(-3, 3, 6, 4, f, Bubble.LAYER_FILL));
    }

    /** Pop-in, optional shake, float up, shrink away. */
    private static List<Bubble.Keyframe> keyframes(Settings settings, boolean shake) {
        // Ticks are counted from the bubble's start; with animation off, a single full-scale frame
        // holds for the whole lifetime.
        List<Bubble.Keyframe> frames = new ArrayList<>();
        int life = settings.displayTicks;
        if (!settings.animation) {
            frames.add(new Bubble.Keyframe(0, 1, 0, 0, 0));
            return frames;
        }
        frames.add(new Bubble.Keyframe(0, 0, 0, 0, 0));
        frames.add(new Bubble.Keyframe(2, 1.12f, 0, 0, 3)); // pop-in
        frames.add(new Bubble.Keyframe(5, 1, 0, 0, 2)); // settle
        int next = 7;
        if (shake) { // danger bubbles shake sideways
            float[] shakes = {3, -3, 2.5f, -2.5f, 1.5f, -1, 0};
            for (int i = 0; i < shakes.length; i++) {
                frames.add(new Bubble.Keyframe(7 + i, 1, shakes[i], 0, 1));
            }
            next = 7 + shakes.length;
        }
        // The shrink starts 3 ticks before the end but never sooner than 2 ticks after the
        // float-up begins; for 60 display ticks without shake, float-up runs from tick 7 for 50
        // ticks and the shrink runs from 57 to 60.
        int out = Math.max(next + 2, life - 3);
        frames.add(new Bubble.Keyframe(next, 1, 0, 0.07f, out - next)); // float up
        frames.add(new Bubble.Keyframe(out, 0, 0, 0.07f, 3)); // shrink away
        return frames;
    }
}
