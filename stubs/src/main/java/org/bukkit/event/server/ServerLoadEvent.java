// Stand-in for the Bukkit API, not the real thing: only the members ReloadConfig calls.
package org.bukkit.event.server;

public class ServerLoadEvent {

    public enum LoadType { STARTUP, RELOAD }

    private final LoadType type;

    public ServerLoadEvent(LoadType type) {
        this.type = type;
    }

    public LoadType getType() {
        return type;
    }
}
