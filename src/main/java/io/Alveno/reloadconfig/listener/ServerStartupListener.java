/*
 * Runs the whole scan-and-migrate pass once, when the server finishes its first startup load. It
 * scans plugin configs and builds a MigrationRule from the migration-rules section of this
 * plugin's own config. It then hands each scanned config, with its bundled default, to
 * ConfigMigrator and passes the collected reports to ReportGenerator.
 */
package io.Alveno.reloadconfig.listener;

import io.Alveno.reloadconfig.ConfigMigrator;
import io.Alveno.reloadconfig.ConfigScanner;
import io.Alveno.reloadconfig.Language;
import io.Alveno.reloadconfig.MigrationRule;
import io.Alveno.reloadconfig.Reloadconfig;
import io.Alveno.reloadconfig.ReportGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.ServerLoadEvent;

/**
 * 监听 ServerLoadEvent，在服务器启动时执行扫描与迁移
 */
public class ServerStartupListener implements Listener {

    private final Reloadconfig plugin;

    public ServerStartupListener(Reloadconfig plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onServerLoad(ServerLoadEvent event) {
        // 只在服务器首次 STARTUP 时执行，忽略重载触发的事件
        if (event.getType() != ServerLoadEvent.LoadType.STARTUP) {
            return;
        }

        Language lang = plugin.getLang();
        plugin.getLogger().info(lang.scanningStart());

        ConfigScanner scanner = new ConfigScanner(plugin);
        List<ConfigScanner.PluginConfigInfo> configs = scanner.scanAll();

        // With nothing scanned, no rules are read, no migration runs and no report is produced.
        if (configs.isEmpty()) {
            plugin.getLogger().info(lang.allUpToDate());
            return;
        }

        // 读取映射规则
        Map<String, String> rawRules = new HashMap<>();
        // contains guards the section lookup. Only top-level keys are read, each stored with its
        // string value, so a key a with value b becomes the single entry a→b.
        if (plugin.getConfig().contains("migration-rules")) {
            for (String key : plugin.getConfig().getConfigurationSection("migration-rules").getKeys(false)) {
                String value = plugin.getConfig().getString("migration-rules." + key);
                rawRules.put(key, value);
            }
        }
        MigrationRule rule = new MigrationRule(rawRules);

        ConfigMigrator migrator = new ConfigMigrator(plugin, rule);
        List<ConfigMigrator.MigrationReport> reports = new ArrayList<>();

        for (ConfigScanner.PluginConfigInfo info : configs) {
            FileConfiguration jarConfig = info.getJarConfig();
            // A config whose bundled default could not be read is skipped with a warning rather
            // than migrated.
            if (jarConfig == null) {
                plugin.getLogger().warning("无法读取 " + info.getPluginName() + " 的默认配置，跳过。");
                continue;
            }
            ConfigMigrator.MigrationReport report = migrator.migrate(info, jarConfig);
            // A null report is dropped, so a plugin can be scanned yet leave no trace in the
            // output.
            if (report != null) reports.add(report);
        }

        // 输出报告
        if (!reports.isEmpty()) {
            // Reached only with at least one report; when every migration returned null, no
            // console report or log file appears.
            ReportGenerator generator = new ReportGenerator(plugin);
            generator.generate(reports);
        }
    }
}
