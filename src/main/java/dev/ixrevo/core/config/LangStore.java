package dev.ixrevo.core.config;

import java.util.List;

/**
 * The fallback chain: the active language file wins, then the bundled copy of
 * that language, then bundled English.
 */
public final class LangStore {

    private final YamlTree active;
    private final YamlTree bundledSame;
    private final YamlTree bundledEnglish;

    LangStore(YamlTree active, YamlTree bundledSame, YamlTree bundledEnglish) {
        this.active = active;
        this.bundledSame = bundledSame;
        this.bundledEnglish = bundledEnglish;
    }

    /** Raw template, falling back to the key itself when nothing provides it. */
    public String raw(String key) {
        String value = active.string(key);
        if (value == null) value = bundledSame.string(key);
        if (value == null) value = bundledEnglish.string(key);
        // Returning the key keeps missing text visible instead of null.
        return value == null ? key : value;
    }

    /**
     * Same chain as raw, but null when no tree has the key.
     */
    public String rawOrNull(String key) {
        String value = active.string(key);
        if (value == null) value = bundledSame.string(key);
        return value != null ? value : bundledEnglish.string(key);
    }

    public List<String> list(String key) {
        // A non-list value at the key is skipped in favour of the next tree. English is returned
        // whatever it holds.
        if (active.isList(key)) return active.strings(key);
        if (bundledSame.isList(key)) return bundledSame.strings(key);
        return bundledEnglish.strings(key);
    }
}
