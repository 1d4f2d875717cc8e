/*
 * Plugin entry point. On enable it writes the bundled config.yml to the data folder if absent,
 * builds the Language from that config, registers the startup listener, and prints four startup
 * lines to the console.
 */
package io.Alveno.reloadconfig;

import io.Alveno.reloadconfig.listener.ServerStartupListener;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public final class Reloadconfig extends JavaPlugin {

    private Language lang;

    @Override
    public void onEnable() {
        // 保存默认配置
        saveDefaultConfig();

        // 加载语言
        this.lang = new Language(getConfig());

        // 注册启动监听器
        getServer().getPluginManager().registerEvents(new ServerStartupListener(this), this);

        // lang must already be built here, since every one of these lines comes from it.
        Bukkit.getConsoleSender().sendMessage(lang.pluginLoaded());
        Bukkit.getConsoleSender().sendMessage(lang.pluginAuthor());
        Bukkit.getConsoleSender().sendMessage(lang.pluginWebsite());
        Bukkit.getConsoleSender().sendMessage(lang.pluginStartupHint());
    }

    public Language getLang() {
        return lang;
    }

    @Override
    public void onDisable() {
        // no-op
    }
}
