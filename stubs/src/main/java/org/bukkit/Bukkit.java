// Stand-in for the Bukkit API, not the real thing: only the members ReloadConfig calls.
package org.bukkit;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {

    private static Server server;

    private Bukkit() {
    }

    public static void setServer(Server server) {
        Bukkit.server = server;
    }

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }

    /** Prints each message on standard output, its § colour codes left out. */
    public static ConsoleCommandSender getConsoleSender() {
        return message -> System.out.println(message.replaceAll("§.", ""));
    }
}
