// Stand-in for the Bukkit API (no registry serves it): only what EvveRa and bStats call.
package org.bukkit.configuration;

import java.util.*;

/** Values in nested maps; a section is a view of the root maps under a dotted path prefix. */
public class ConfigurationSection {
    protected final Map<String, Object> data, defaults;
    private final String prefix;

    protected ConfigurationSection(Map<String, Object> data, Map<String, Object> defaults, String prefix) {
        this.data = data;
        this.defaults = defaults;
        this.prefix = prefix;
    }

    private String full(String path) { return prefix.isEmpty() ? path : prefix + "." + path; }
    private Object raw(String path) { return find(data, full(path)); }

    private Object get(String path) {
        Object value = raw(path);
        return value != null ? value : find(defaults, full(path));
    }

    /**
     * Only the stored data counts here, whatever copyDefaults says; in Bukkit, with copyDefaults
     * on, a path set only in the defaults is also reported as set.
     */
    public boolean isSet(String path) { return raw(path) != null; }
    public void set(String path, Object value) { put(data, full(path), value); }
    public String getString(String path) { return text(get(path), null); }
    public String getString(String path, String def) { return text(raw(path), def); }
    public int getInt(String path, int def) { return raw(path) instanceof Number n ? n.intValue() : def; }
    public long getLong(String path) { return get(path) instanceof Number n ? n.longValue() : 0; }
    public boolean getBoolean(String path) { return get(path) instanceof Boolean b && b; }
    public boolean getBoolean(String path, boolean def) { return raw(path) instanceof Boolean b ? b : def; }
    public boolean isConfigurationSection(String path) { return get(path) instanceof Map; }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        // Every non-null element is added through toString here; Bukkit keeps only strings and
        // primitive wrappers such as numbers and booleans, and drops maps or lists inside the
        // list.
        if (get(path) instanceof List<?> values) values.stream().filter(Objects::nonNull).forEach(v -> list.add(v.toString()));
        return list;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return isConfigurationSection(path) ? new ConfigurationSection(data, defaults, full(path)) : null;
    }

    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        if (node() instanceof Map<?, ?> map) collect(map, "", deep, keys);
        return keys;
    }

    private Object node() {
        if (prefix.isEmpty()) return data;
        Object node = find(data, prefix);
        return node != null ? node : find(defaults, prefix);
    }

    private static String text(Object value, String def) {
        return value == null || value instanceof Map ? def : value.toString();
    }

    protected static void collect(Map<?, ?> map, String base, boolean deep, Set<String> keys) {
        map.forEach((key, value) -> {
            keys.add(base + key);
            if (deep && value instanceof Map<?, ?> child) collect(child, base + key + ".", true, keys);
        });
    }

    protected static Object find(Map<String, Object> root, String path) {
        Object node = root;
        for (String key : path.split("\\.")) {
            if (!(node instanceof Map<?, ?> map)) return null;
            node = map.get(key);
        }
        return node;
    }

    /** Sets path in root, making the maps on the way; null removes. */
    @SuppressWarnings("unchecked")
    protected static void put(Map<String, Object> root, String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> map = root;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(map.get(keys[i]) instanceof Map)) {
                if (value == null) return;
                map.put(keys[i], new LinkedHashMap<String, Object>());
            }
            map = (Map<String, Object>) map.get(keys[i]);
        }
        String last = keys[keys.length - 1];
        if (value == null) map.remove(last); else map.put(last, copy(value));
    }

    protected static Object copy(Object value) {
        if (value instanceof ConfigurationSection section) value = section.node();
        if (!(value instanceof Map<?, ?> map)) return value;
        Map<String, Object> copy = new LinkedHashMap<>();
        map.forEach((key, child) -> copy.put(String.valueOf(key), copy(child)));
        return copy;
    }
}
