/*
 * Keeps the plugin folder supplied with its default files and builds the two parsed views
 * everything else reads. reload() copies any missing bundled defaults out of the classpath under
 * "ixrevo/", then parses config.yml into Settings. It builds Settings first because the language
 * code comes from it, and only then builds the LangStore chain. Read and parse failures are
 * reported through warn and become YamlTree.EMPTY instead of exceptions. settings() and lang()
 * return the objects from the latest reload, so references kept from before a reload keep the old
 * values.
 */
package dev.ixrevo.core.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

/**
 * Owns the on-disk files: creates the bundled defaults when missing and hands back
 * parsed stores.
 */
public final class DataFiles {

    private static final String BUNDLE = "ixrevo/";
    private static final List<String> BUNDLED_LANGUAGES = List.of("en", "es");

    private final Path folder;
    private final ClassLoader loader;
    private final Consumer<String> warn;

    private Settings settings;
    private LangStore lang;

    public DataFiles(Path folder, ClassLoader loader, Consumer<String> warn) {
        this.folder = folder;
        this.loader = loader;
        this.warn = warn;
        // Loading in the constructor means settings() and lang() are never null once the object
        // exists.
        reload();
    }

    public void reload() {
        // Defaults are copied before anything is read, so a fresh folder is read with the bundled
        // contents.
        copyDefault("config.yml");
        for (String language : BUNDLED_LANGUAGES) copyDefault("lang/" + language + ".yml");

        settings = new Settings(readFile(folder.resolve("config.yml")), warn);

        String code = settings.language;
        Path file = folder.resolve("lang/" + code + ".yml");
        // A language with no file falls back to English; for example, language "fr" with no
        // lang/fr.yml gives a warning and loads lang/en.yml.
        if (!Files.isRegularFile(file)) {
            warn.accept("Language file lang/" + code + ".yml not found, using English.");
            code = "en";
            file = folder.resolve("lang/en.yml");
        }
        YamlTree english = readBundled("lang/en.yml");
        // For a language with no bundled copy, such as a user-made "de", bundled English fills
        // both fallback tiers.
        YamlTree same = BUNDLED_LANGUAGES.contains(code) ? readBundled("lang/" + code + ".yml") : english;
        lang = new LangStore(readFile(file), same, english);
    }

    public Settings settings() { return settings; }
    public LangStore lang() { return lang; }

    private void copyDefault(String name) {
        Path target = folder.resolve(name);
        // Existing files are never overwritten, so user edits survive a reload, and a missing
        // resource creates nothing.
        if (Files.exists(target)) return;
        try (InputStream in = loader.getResourceAsStream(BUNDLE + name)) {
            if (in != null) {
                Files.createDirectories(target.getParent());
                Files.copy(in, target);
            }
        } catch (IOException e) {
            warn.accept("Could not create " + target + ": " + e.getMessage());
        }
    }

    private YamlTree readFile(Path file) {
        // A missing file is not reported; it simply reads as empty.
        if (!Files.isRegularFile(file)) return YamlTree.EMPTY;
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return YamlTree.parse(reader, problem -> warn.accept(file.getFileName()
                    + " has a YAML error, defaults are used until it is fixed: " + problem));
        } catch (IOException e) {
            warn.accept("Could not read " + file + ": " + e.getMessage());
            return YamlTree.EMPTY;
        }
    }

    private YamlTree readBundled(String name) {
        try (InputStream in = loader.getResourceAsStream(BUNDLE + name)) {
            if (in == null) return YamlTree.EMPTY;
            // Problems in bundled resources are silently ignored, and a missing resource or an
            // IOException gives EMPTY.
            return YamlTree.parse(new InputStreamReader(in, StandardCharsets.UTF_8), problem -> {});
        } catch (IOException e) {
            return YamlTree.EMPTY;
        }
    }
}
