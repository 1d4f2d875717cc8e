// Stand-in for the Bukkit API, not the real thing: only the members ReloadConfig calls.
package org.bukkit.event;

public interface Listener {
}
