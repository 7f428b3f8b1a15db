/*
 * Covers three pieces of configuration: how Settings turns a YamlTree into checked values, how
 * DataFiles loads and reloads config.yml and the language file from a folder, and how LangStore
 * chooses text among three trees. Warnings given to the consumer collect in the warnings field.
 * That lets each test assert their exact wording and order.
 */
package dev.ixrevo.core.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ixrevo.core.Personality;
import dev.ixrevo.core.Species;
import dev.ixrevo.core.Trigger;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsTest {

    /**
     * JUnit makes a new instance for each test, so each test starts with an empty list.
     */
    private final List<String> warnings = new ArrayList<>();

    /**
     * Parse problems are ignored here; only Settings' own warnings reach the list.
     */
    private static YamlTree yaml(String text) {
        return YamlTree.parse(new StringReader(text), problem -> { });
    }

    @Test
    void clampsSwapsAndReplacesBadColours() {
        // The input is out of range everywhere. frequency 100 comes out as 10, display-seconds 0
        // as 20 ticks, and the swapped 90/30 interval as 30 s then 90 s. owner-range 1 becomes 4,
        // 2.9 bubbles becomes 2, line-width 10 becomes 40, and view-range 500 becomes 2.
        Settings s = new Settings(yaml("frequency: 100\ndisplay-seconds: 0\nmin-interval: 90\nmax-interval: 30\n"
                + "owner-range: 1\nmax-bubbles-per-player: 2.9\nbubble-style:\n  line-width: 10\n  view-range: 500\n"
                + "  colors: {love: {fill: nope, outline: '#12345', text: '#FF112233'}}\n"), warnings::add);
        assertEquals(10.0, s.frequency);
        assertEquals(20, s.displayTicks);
        assertEquals(30_000, s.minIntervalMs);
        assertEquals(90_000, s.maxIntervalMs);
        assertEquals(4.0, s.ownerRange);
        assertEquals(2, s.maxBubblesPerPlayer);
        assertEquals(40, s.lineWidth);
        assertEquals(2.0f, s.viewRange);
        // Invalid fill and outline fall back to their defaults, while the eight-digit text colour
        // is accepted and kept as 0x112233.
        assertEquals(new Settings.Palette(0xFFFFF0F4, 0xFFB53A63, 0x112233), s.palette(Trigger.Category.LOVE));
        // Only the two rejected colours warn, each naming its key, the bad value and the default
        // used.
        assertEquals(List.of("Invalid color for bubble-style.colors.love.fill: 'nope'. Using #FFF0F4.",
                "Invalid color for bubble-style.colors.love.outline: '#12345'. Using #B53A63."), warnings);
    }

    @Test
    void aDisabledGroupDisablesItsMembersAndZeroWeightsAreEvened() {
        // The padded ' hostile_nearby ' is still recognised, and a -5 weight counts the same as 0,
        // so every weight is zero.
        Settings s = new Settings(yaml("disabled-triggers: [' hostile_nearby ', nope]\nspecies: {cat: false}\n"
                + "personality-weights: {loyal: 0, drama: -5, grumpy: 0, philosopher: 0, glutton: 0}\n"
                + "petting: {enabled: false, hearts: true}\n"), warnings::add);
        // Disabling the hostile_nearby group disables HOSTILE_CREEPER too, but disabling
        // hostile_creeper alone leaves HOSTILE_NEARBY enabled.
        assertTrue(s.triggerDisabled(Trigger.HOSTILE_CREEPER));
        assertFalse(s.triggerDisabled(Trigger.IDLE));
        assertFalse(new Settings(yaml("disabled-triggers: [hostile_creeper]"), warnings::add)
                .triggerDisabled(Trigger.HOSTILE_NEARBY));
        assertFalse(s.speciesEnabled(Species.CAT));
        // petting.enabled false turns off both ways of petting, while hearts keeps its own value.
        assertFalse(s.pettingSwapKey || s.pettingSneakClick);
        assertTrue(s.pettingHearts);
        Set<Personality> picked = EnumSet.noneOf(Personality.class);
        // With even chances over five personalities, 300 draws miss one with a probability of
        // about 5 × 0.8^300, effectively never.
        for (int i = 0; i < 300; i++) picked.add(s.randomPersonality());
        assertEquals(EnumSet.allOf(Personality.class), picked);
        // The weights warning comes before the trigger warning, so the order in which Settings
        // reads sections is fixed.
        assertEquals(List.of("All personality-weights are 0; every personality gets the same chance.",
                "Unknown trigger in disabled-triggers: nope"), warnings);
    }

    @Test
    void brokenOrMissingFilesFallBackToDefaultsAndEnglish(@TempDir Path folder) throws Exception {
        // The unclosed list is a YAML error, so the whole file is replaced by defaults and its
        // language: ES is never read.
        Files.writeString(folder.resolve("config.yml"), "language: ES\nfrequency: [\n");
        DataFiles files = new DataFiles(folder, getClass().getClassLoader(), warnings::add);
        assertEquals("en", files.settings().language);
        assertTrue(warnings.get(0).startsWith("config.yml has a YAML error, defaults are used until it is fixed: "));
        // Once the YAML is valid, the unknown language code is kept in the settings, but the text
        // falls back to English with a warning.
        Files.writeString(folder.resolve("config.yml"), "language: xx\n");
        files.reload();
        assertEquals("xx", files.settings().language);
        assertEquals("Language file lang/xx.yml not found, using English.", warnings.get(1));
        assertEquals("Wolf", files.lang().raw("species-names.wolf"));
    }

    @Test
    void langFallsBackFromTheFileToItsBundledCopyToEnglishToTheKey() {
        // The three trees act as the active file, its bundled copy and English, tried in that
        // order.
        LangStore lang = new LangStore(yaml("a: active\nlist: not a list\n"),
                yaml("a: same\nb: same\nlist: [same]\n"), yaml("b: english\nc: english\nonly: [english]\n"));
        assertEquals("active", lang.raw("a"));
        assertEquals("same", lang.raw("b"));
        assertEquals("english", lang.raw("c"));
        // A key found nowhere comes back as itself from raw() and as null from rawOrNull().
        assertEquals("d.e", lang.raw("d.e"));
        assertNull(lang.rawOrNull("d.e"));
        // "list" is a scalar in the active file, so the bundled copy's list wins. A key that is a
        // list nowhere gives an empty list.
        assertEquals(List.of("same"), lang.list("list"));
        assertEquals(List.of("english"), lang.list("only"));
        assertEquals(List.of(), lang.list("a"));
    }
}
