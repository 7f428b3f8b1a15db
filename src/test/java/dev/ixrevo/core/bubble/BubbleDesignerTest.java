/*
 * Checks that BubbleDesigner turns a config, a language file and one line of text into a Bubble's
 * wrapped lines, frame rectangles and animation keyframes. Each test writes config.yml and
 * lang/en.yml into a temporary folder and loads them through DataFiles. It then designs a bubble
 * with the placeholder pet bound to "bb". The text() helper flattens every line's styled runs back
 * to plain strings, so wrapping can be compared apart from colour.
 */
package dev.ixrevo.core.bubble;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.ixrevo.core.Trigger;
import dev.ixrevo.core.config.DataFiles;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BubbleDesignerTest {

    @TempDir
    Path folder;

    /**
     * The language file gives the danger prefix as a red "!", which the explosion test expects in
     * front of its line; loader warnings are dropped.
     */
    private Bubble design(String config, String line, Trigger trigger) throws Exception {
        Files.createDirectories(folder.resolve("lang"));
        Files.writeString(folder.resolve("config.yml"), config);
        Files.writeString(folder.resolve("lang/en.yml"), "bubble: {prefix: {danger: '<red>!</red>'}}\n");
        DataFiles files = new DataFiles(folder, getClass().getClassLoader(), warning -> { });
        return BubbleDesigner.design(files.settings(), files.lang(), line, trigger, Map.of("pet", "bb"));
    }

    /**
     * Joins the text of each line's runs in order, discarding colour and style, so one string
     * comes out per wrapped line.
     */
    private static List<String> text(Bubble bubble) {
        return bubble.lines().stream().map(runs -> runs.stream().map(Bubble.Run::text).reduce("", String::concat)).toList();
    }

    @Test
    void wordsWrapByFontWidthAndTheFrameGrowsWithTheLines() throws Exception {
        // 'a' and 'b' are 6 px, a space 4 px: 42 px do not fit in 40, 40 px do.
        Bubble bubble = design("bubble-style: {line-width: 40}\ndisplay-seconds: 5\n", "aaaaaaaaaa  <pet>", Trigger.IDLE);
        // Ten a's are 60 px, so the word is broken after six (36 px; a seventh would make 42). The
        // rest, "aaaa bb", is 24 + 4 + 12 = 40 px and just fits; the double space before the
        // placeholder collapses to one on the wrapped line.
        assertEquals(List.of("aaaaaa", "aaaa bb"), text(bubble));
        // x is minus half the width (-43 / 2 = -21.5), so the frame is centred on the anchor; with
        // a tail it sits at y 13, and two lines make it 25 high against 15 for one.
        assertEquals(new Bubble.Rect(-21.5f, 13, 43, 25, 0xFF3B3347, Bubble.LAYER_OUTLINE), bubble.rects().get(0));
        assertEquals(12, bubble.rects().size());
        assertEquals(5, bubble.keyframes().size());
        assertEquals(new Bubble.Keyframe(97, 0, 0, 0.07f, 3), bubble.keyframes().get(4));
        // The plain text keeps both spaces and the resolved placeholder, unlike the wrapped lines.
        assertEquals("aaaaaaaaaa  bb", bubble.plainText());
    }

    @Test
    void dangerTakesItsPrefixAndShakesAndNoTailPutsTheFrameOnTheAnchor() throws Exception {
        Bubble bubble = design("bubble-style: {tail: false}\n", "Run", Trigger.EXPLOSION);
        // The prefix keeps its own red from the language file, and the spoken line follows as a
        // separate unstyled run starting with a space.
        assertEquals(List.of(new Bubble.Run("!", 0xFF5555, false, false), new Bubble.Run(" Run", null, false, false)),
                bubble.lines().get(0));
        assertEquals(new Bubble.Rect(-13.5f, 0, 27, 15, 0xFFC0392B, Bubble.LAYER_OUTLINE), bubble.rects().get(0));
        assertEquals(6, bubble.rects().size());
        assertEquals(12, bubble.keyframes().size());
        // The plain text leaves out the prefix, so only the spoken words remain.
        assertEquals("Run", bubble.plainText());
    }
}
