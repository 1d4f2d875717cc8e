// Stand-in for the Bukkit API, not the real thing: only the members ReloadConfig calls.
package org.bukkit.command;

public interface ConsoleCommandSender {

    void sendMessage(String message);
}
