/*
 * Checks the bundled language files as resources. Spanish must have exactly the same key paths as
 * English except its .names. section. In both files, every personality must have a non-empty list
 * of lines for every trigger. keys() walks the parsed YAML recursively and builds dotted paths
 * that start with a dot, which is why the Spanish filter matches ".names.".
 */
package dev.ixrevo.core.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import dev.ixrevo.core.Personality;
import dev.ixrevo.core.Trigger;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.yaml.snakeyaml.Yaml;

class LanguageFilesTest {

    /**
     * Reads /ixrevo/lang/<code>.yml from the test classpath as UTF-8, so the check runs against
     * the files shipped with the code.
     */
    private static String text(String code) throws Exception {
        return new String(LanguageFilesTest.class.getResourceAsStream("/ixrevo/lang/" + code + ".yml").readAllBytes(),
                StandardCharsets.UTF_8);
    }

    /**
     * Any non-map value, a list included, ends one path, so {a: {b: [x, y]}} yields just ".a.b";
     * lists may differ in length between languages.
     */
    private static void keys(String path, Object node, Set<String> out) {
        if (node instanceof Map<?, ?> map) map.forEach((key, value) -> keys(path + "." + key, value, out));
        else out.add(path);
    }

    @Test
    void everyPersonalityHasLinesForEveryTriggerAndSpanishHasEveryEnglishKey() throws Exception {
        Set<String> english = new TreeSet<>(), spanish = new TreeSet<>();
        keys("", new Yaml().load(text("en")), english);
        keys("", new Yaml().load(text("es")), spanish);
        // Spanish alone may carry extra name entries, so they are dropped before the sets are
        // compared.
        spanish.removeIf(key -> key.startsWith(".names."));
        assertEquals(english, spanish);
        for (String code : new String[] {"en", "es"}) {
            YamlTree tree = YamlTree.parse(new StringReader(text(code)), problem -> { });
            for (Personality personality : Personality.values()) {
                for (Trigger trigger : Trigger.values()) {
                    String key = "thoughts." + personality.id() + "." + trigger.id();
                    // strings() gives an empty list for a missing key or a scalar, so both fail
                    // here; the message names the file and the key.
                    assertFalse(tree.strings(key).isEmpty(), code + " " + key);
                }
            }
        }
    }
}
