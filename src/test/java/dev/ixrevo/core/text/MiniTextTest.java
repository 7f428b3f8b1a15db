/*
 * Checks MiniText.parse, which turns tagged text into Spans carrying text or an object plus
 * colour, bold and italic. Tag names match regardless of case, and closing a tag also closes every
 * tag opened after it. Unknown or unmatched tags stay as literal text, and </> closes all open
 * tags. A placeholder takes the style in force where it stands, and its value is not parsed for
 * tags.
 */
package dev.ixrevo.core.text;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.ixrevo.core.text.MiniText.Span;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class MiniTextTest {

    @Test
    void stylesNestAndAClosingTagClosesWhatOpenedAfterIt() {
        assertEquals(List.of(new Span("Name", 0xFFAA00, false, false), new Span(" ", null, false, false),
                new Span("bold ", null, true, false), new Span("both", null, true, true),
                new Span(" plain", null, false, false)),
                MiniText.parse("<GOLD>Name</gold> <b>bold <em>both</bold> plain", Map.of()));
    }

    @Test
    void unknownAndUnmatchedTagsStayLiteralAndSlashClosesAll() {
        // Both the unknown <foo> and the unmatched </i> are kept, and so is "<" with a space after
        // it.
        assertEquals(List.of(new Span("<foo>x</i> a < b", null, false, false)),
                MiniText.parse("<foo>x</i> a < b", Map.of()));
        assertEquals(List.of(new Span("red", 0xFF0000, true, false), new Span("!", null, false, false)),
                MiniText.parse("<#FF0000><b>red</>!", Map.of()));
    }

    @Test
    void placeholdersTakeTheStyleAndAreNotParsed() {
        Object component = new Object();
        // A string value is inserted as-is, tags and all, and a non-string value becomes a span of
        // its own with the same colour.
        assertEquals(List.of(new Span("<b>Rex", 0xFF5555, false, false), new Span(component, 0xFF5555, false, false)),
                MiniText.parse("<red><pet><thing></red>", Map.of("pet", "<b>Rex", "thing", component)));
    }
}
