// Stand-in for the Bukkit API, not the real thing: only the members ReloadConfig and the stand-in server call.
package org.bukkit.plugin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.configuration.file.YamlConfiguration;

/** What a plug-in's plugin.yml says of it. */
public final class PluginDescriptionFile {

    private final String name;
    private final String version;
    private final String main;

    public PluginDescriptionFile(InputStream stream) {
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(new InputStreamReader(stream, StandardCharsets.UTF_8));
        name = yml.getString("name");
        version = yml.getString("version");
        main = yml.getString("main");
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }
}
