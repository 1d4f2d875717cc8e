// Stand-in for the Bukkit API, not the real thing: only the members ReloadConfig calls.
package org.bukkit;

import org.bukkit.plugin.PluginManager;

public interface Server {

    PluginManager getPluginManager();
}
