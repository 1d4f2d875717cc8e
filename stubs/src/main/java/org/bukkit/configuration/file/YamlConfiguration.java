// Stand-in for the Bukkit API, not the real thing: only the members ReloadConfig calls. SnakeYAML reads and writes the YAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    /** As on a real server, a file that can't be read or parsed is reported and gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            return loadConfiguration(reader);
        } catch (IOException e) {
            // A missing file also lands here and is printed, whereas Bukkit's own
            // loadConfiguration passes over a file that is not found without a word and logs only
            // other read or parse failures.
            System.out.println("Cannot load " + file + ": " + e);
            return new YamlConfiguration();
        }
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            Object root = new Yaml().load(reader);
            if (root != null) {
                fill(config, (Map<?, ?>) root);
            }
        } catch (RuntimeException e) {
            System.out.println("Cannot load configuration: " + e.getMessage());
        }
        return config;
    }

    private static void fill(ConfigurationSection section, Map<?, ?> map) {
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Map) {
                ConfigurationSection child = new ConfigurationSection();
                fill(child, (Map<?, ?>) value);
                value = child;
            }
            section.set(String.valueOf(entry.getKey()), value);
        }
    }

    private static Map<String, Object> toMap(ConfigurationSection section) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (String key : section.getKeys(false)) {
            Object value = section.get(key);
            map.put(key, value instanceof ConfigurationSection ? toMap((ConfigurationSection) value) : value);
        }
        return map;
    }

    /** Writes block-style YAML, making the missing folders. */
    @Override
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), new Yaml(options).dump(toMap(this)));
    }
}
