// Stand-in for the Bukkit API, not the real thing: only the members ReloadConfig calls.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;

public interface Plugin {

    String getName();

    File getDataFolder();

    /** An entry of the plug-in's own jar, or null when it has none. */
    InputStream getResource(String filename);

    PluginDescriptionFile getDescription();
}
