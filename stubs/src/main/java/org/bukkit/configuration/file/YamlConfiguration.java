// Stand-in for the Bukkit API (no registry serves it): only what EvveRa and bStats call.
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends ConfigurationSection {
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    public YamlConfiguration() { super(new LinkedHashMap<>(), new LinkedHashMap<>(), ""); }

    public static YamlConfiguration loadConfiguration(File file) {
        if (!file.isFile()) return new YamlConfiguration();
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return loadConfiguration(reader);
        } catch (IOException e) {
            // An unreadable file throws here; Bukkit logs it at SEVERE and returns an empty
            // configuration.
            throw new UncheckedIOException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        Object root = new Yaml().load(reader);
        // YAML whose top is not a map throws here; Bukkit catches such invalid input, logs it and
        // returns an empty configuration.
        if (root != null && !(root instanceof Map)) throw new IllegalArgumentException("the YAML is not a map");
        if (root != null) config.data.putAll((Map<String, Object>) copy(root));
        return config;
    }

    public void addDefault(String path, Object value) { put(defaults, path, value); }
    public YamlConfigurationOptions options() { return options; }

    // the getters with no default fall back to these values
    public void setDefaults(YamlConfiguration values) {
        defaults.clear();
        defaults.putAll(values.data);
    }

    public void save(File file) throws IOException {
        if (options.copyDefaults) {
            Set<String> paths = new LinkedHashSet<>();
            collect(defaults, "", true, paths);
            for (String path : paths) {
                Object value = find(defaults, path);
                if (!(value instanceof Map) && find(data, path) == null) put(data, path, value);
            }
        }
        StringBuilder text = new StringBuilder();
        if (options.header != null) {
            for (String line : options.header.split("\n", -1)) text.append(line.isEmpty() ? "#" : "# " + line).append('\n');
            text.append('\n');
        }
        DumperOptions dump = new DumperOptions();
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        if (!data.isEmpty()) text.append(new Yaml(dump).dump(data));
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
    }
}
