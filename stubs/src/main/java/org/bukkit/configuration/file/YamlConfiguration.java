// Stand-in for Paper 1.21.10's org.bukkit.configuration.file.YamlConfiguration: only the members this plugin (or its stand-in server) uses.
package org.bukkit.configuration.file;

import java.io.File;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (Exception e) {
            // Every load failure is logged here, including a missing file, whereas Bukkit skips
            // the log for a missing file.
            if (Bukkit.getServer() != null) Bukkit.getServer().getLogger().severe("Cannot load " + file + ": " + e);
        }
        return config;
    }

    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        return values.isEmpty() ? "" : new Yaml(options).dump(values);
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object root;
        try {
            root = new Yaml().load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e.getMessage());
        }
        values.clear();
        if (root == null) return;
        if (!(root instanceof Map<?, ?> map)) throw new InvalidConfigurationException("Top level is not a Map.");
        map.forEach((key, value) -> values.put(String.valueOf(key), value));
    }
}
