package dev.ixrevo.core.config;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * A parsed YAML document, read by dotted keys into nested maps:
 * {@code bubble-style.colors.love.fill}.
 */
public final class YamlTree {

    public static final YamlTree EMPTY = new YamlTree(Map.of());

    private final Map<?, ?> root;

    private YamlTree(Map<?, ?> root) {
        this.root = root;
    }

    /** A YAML error goes to problem and gives EMPTY, so every value falls back to its default. */
    public static YamlTree parse(Reader reader, Consumer<String> problem) {
        try {
            // An empty document or a lone scalar holds no keys.
            return new Yaml().load(reader) instanceof Map<?, ?> map ? new YamlTree(map) : EMPTY;
        } catch (YAMLException e) {
            problem.accept(e.getMessage());
            return EMPTY;
        }
    }

    private Object get(String key) {
        Object node = root;
        for (String part : key.split("\\.")) {
            if (!(node instanceof Map<?, ?> map)) return null;
            node = map.get(part);
        }
        return node;
    }

    /** A scalar as text; null where the key is absent or holds a list or a map. */
    public String string(String key) {
        Object value = get(key);
        return value == null || value instanceof Map || value instanceof List ? null : String.valueOf(value);
    }

    public String string(String key, String fallback) {
        String value = string(key);
        return value == null ? fallback : value;
    }

    public boolean bool(String key, boolean fallback) {
        return get(key) instanceof Boolean value ? value : fallback;
    }

    public double number(String key, double fallback) {
        return get(key) instanceof Number value ? value.doubleValue() : fallback;
    }

    /** The list's items as text; empty where there is no list. */
    public List<String> strings(String key) {
        List<String> out = new ArrayList<>();
        if (get(key) instanceof List<?> list) {
            for (Object item : list) out.add(String.valueOf(item));
        }
        return out;
    }

    public boolean isList(String key) {
        return get(key) instanceof List;
    }
}
