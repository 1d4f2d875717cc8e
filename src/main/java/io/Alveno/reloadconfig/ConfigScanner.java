/*
 * Finds installed plugins whose on-disk config.yml is behind the config.yml bundled in their jar.
 * scanAll walks every plugin except this one and drops those matched by the skip-plugins rules in
 * this plugin's own config. It then loads both configs and decides by config-version when both
 * sides have one, and by comparing key sets otherwise. Each plugin needing an update becomes a
 * PluginConfigInfo holding both configs and both versions, with -1 standing for a missing version.
 * An error while scanning one plugin is logged and that plugin is left out.
 */
package io.Alveno.reloadconfig;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * 扫描所有已安装插件的配置文件，找出需要更新的插件。
 */
public class ConfigScanner {

    private final Reloadconfig plugin;

    public ConfigScanner(Reloadconfig plugin) {
        this.plugin = plugin;
    }

    /**
     * 扫描所有插件的配置文件。
     * @return 需要更新配置的插件信息列表。
     */
    public List<PluginConfigInfo> scanAll() {
        // Plugins with no data-folder config.yml or no bundled config.yml are left out silently;
        // only skip-rule matches are logged.
        List<PluginConfigInfo> updatable = new ArrayList<>();

        for (Plugin pl : Bukkit.getPluginManager().getPlugins()) {
            // 跳过自身
            if (pl.getName().equals(plugin.getName())) continue;
            if (isSkipped(pl)) {
                plugin.getLogger().info(plugin.getLang().skipped(pl.getName()));
                continue;
            }

            File configFile = new File(pl.getDataFolder(), "config.yml");
            if (!configFile.exists()) {
                continue; // 插件没有配置文件，跳过
            }

            try {
                FileConfiguration oldConfig = YamlConfiguration.loadConfiguration(configFile);
                FileConfiguration jarConfig = loadDefaultConfig(pl);
                if (jarConfig == null) {
                    continue;
                }

                int oldVersion = oldConfig.getInt("config-version", -1);
                int jarVersion = jarConfig.getInt("config-version", -1);

                boolean needsUpdate = false;
                boolean contentBased = false;

                // In version mode, disk 2 with jar 3 means an update, while disk 3 or disk 4 with
                // jar 3 means none. If either side lacks config-version, the two configs are
                // compared by keys instead.
                if (oldVersion != -1 && jarVersion != -1) {
                    // 版本号对比
                    needsUpdate = oldVersion < jarVersion;
                } else {
                    // 无法对比版本，使用内容对比
                    needsUpdate = hasConfigChanged(oldConfig, jarConfig);
                    contentBased = true;
                }

                if (needsUpdate) {
                    // The final flag is true exactly when at least one version is missing, which
                    // is also the only case in which contentBased was set above.
                    updatable.add(new PluginConfigInfo(
                            pl.getName(),
                            configFile,
                            oldConfig,
                            jarConfig,
                            oldVersion,
                            jarVersion,
                            contentBased || (oldVersion == -1 || jarVersion == -1)
                    ));
                }
            } catch (Exception e) {
                plugin.getLogger().warning("扫描插件 " + pl.getName() + " 的配置时出错: " + e.getMessage());
            }
        }
        return updatable;
    }

    /**
     * 比较新配置(jar)与旧配置(disk)的键集合，判断是否有新增或移除的键。
     */
    private boolean hasConfigChanged(FileConfiguration oldConfig, FileConfiguration jarConfig) {
        // getKeys(true) includes section paths as well as leaf paths, and get returns null for an
        // absent path, so only added or removed paths count. Old {a: 1} against jar {a: 2} gives
        // false, while a jar that adds b gives true; changed values alone never trigger an update.
        Set<String> oldKeys = oldConfig.getKeys(true);
        Set<String> newKeys = jarConfig.getKeys(true);
        Set<String> allKeys = new HashSet<>(oldKeys);
        allKeys.addAll(newKeys);
        allKeys.remove("config-version");

        for (String key : allKeys) {
            Object oldVal = oldConfig.get(key);
            Object newVal = jarConfig.get(key);
            if (oldVal == null && newVal != null) {
                return true; // 新配置中有旧配置没有的键
            }
            if (newVal == null && oldVal != null) {
                return true; // 旧配置中有键，新配置中没有（可能版本变化）
            }
        }
        return false;
    }

    public FileConfiguration loadDefaultConfig(Plugin pl) {
        // try-with-resources closes the jar stream after parsing, and the resource is read as
        // UTF-8 whatever the platform default charset.
        try (InputStream is = pl.getResource("config.yml")) {
            if (is == null) return null;
            return YamlConfiguration.loadConfiguration(
                    new InputStreamReader(is, StandardCharsets.UTF_8)
            );
        } catch (Exception e) {
            plugin.getLogger().warning("读取 " + pl.getName() + " 的默认配置失败: " + e.getMessage());
            return null;
        }
    }

    /**
     * A plugin is skipped only when a skip-plugins key equals its name ignoring case and holds a
     * non-empty condition that the plugin's version satisfies; a name with an empty condition is
     * not skipped. For example, the rule ">=2.0" with version 2.1 gives operator ">=" and
     * condition "2.0", so the plugin is skipped.
     */
    private boolean isSkipped(Plugin pl) {
        FileConfiguration cfg = plugin.getConfig();
        if (!cfg.contains("skip-plugins")) return false;
        Set<String> pluginNames = cfg.getConfigurationSection("skip-plugins").getKeys(false);
        for (String key : pluginNames) {
            if (!pl.getName().equalsIgnoreCase(key)) continue;
            String rule = cfg.getString("skip-plugins." + key);
            if (rule == null || rule.isEmpty()) return false;
            // 解析版本条件
            String operator = extractOperator(rule);
            // A rule with no operator, such as "1.5", gets "=" from extractOperator but does not
            // start with it, so the whole rule becomes the condition.
            String condVer = (rule.startsWith(operator) ? rule.substring(operator.length()) : rule).trim();
            String actualVer = pl.getDescription().getVersion();
            if (actualVer == null || condVer.isEmpty()) return false;
            return compareVersions(actualVer, condVer, operator);
        }
        return false;
    }

    /**
     * Two-character operators are tested before their one-character prefixes; otherwise ">=2.0"
     * would yield ">" and the condition "=2.0", which parses as version 0.
     */
    private String extractOperator(String rule) {
        if (rule.startsWith(">=")) return ">=";
        if (rule.startsWith("<=")) return "<=";
        if (rule.startsWith(">")) return ">";
        if (rule.startsWith("<")) return "<";
        if (rule.startsWith("=")) return "=";
        return "=";
    }

    private boolean compareVersions(String actual, String required, String operator) {
        // 移除前导 v
        actual = actual.replaceAll("(?i)^v", "");
        required = required.replaceAll("(?i)^v", "");
        int[] a = parseVersion(actual);
        int[] r = parseVersion(required);
        // Missing components count as 0, so 1.2 equals 1.2.0, and the first differing component
        // decides the sign: 1.10 against 1.9 gives a diff of 1.
        int length = Math.max(a.length, r.length);
        int diff = 0;
        for (int i = 0; i < length; i++) {
            int va = i < a.length ? a[i] : 0;
            int vr = i < r.length ? r[i] : 0;
            if (va != vr) {
                diff = va - vr;
                break;
            }
        }
        switch (operator) {
            case ">=": return diff >= 0;
            case ">": return diff > 0;
            case "=": return diff == 0;
            case "<=": return diff <= 0;
            case "<": return diff < 0;
            default: return false;
        }
    }

    /**
     * Any non-numeric component turns the whole version into [0]. "1.2-SNAPSHOT" splits into "1"
     * and "2-SNAPSHOT", the second fails to parse, and so the version compares as 0.
     */
    private int[] parseVersion(String version) {
        try {
            String[] parts = version.split("\\.");
            int[] nums = new int[parts.length];
            for (int i = 0; i < parts.length; i++) {
                nums[i] = Integer.parseInt(parts[i]);
            }
            return nums;
        } catch (NumberFormatException e) {
            return new int[]{0};
        }
    }

    /**
     * 插件配置信息容器
     */
    public static class PluginConfigInfo {
        private final String pluginName;
        private final File configFile;
        private final FileConfiguration oldConfig;
        private final FileConfiguration jarConfig;
        private final int diskVersion;
        private final int jarVersion;
        private final boolean contentBased; // 是否基于内容对比而非版本号

        public PluginConfigInfo(String pluginName, File configFile,
                                FileConfiguration oldConfig, FileConfiguration jarConfig,
                                int diskVersion, int jarVersion, boolean contentBased) {
            this.pluginName = pluginName;
            this.configFile = configFile;
            this.oldConfig = oldConfig;
            this.jarConfig = jarConfig;
            this.diskVersion = diskVersion;
            this.jarVersion = jarVersion;
            this.contentBased = contentBased;
        }

        public String getPluginName() { return pluginName; }
        public File getConfigFile() { return configFile; }
        public FileConfiguration getOldConfig() { return oldConfig; }
        public FileConfiguration getJarConfig() { return jarConfig; }
        public int getDiskVersion() { return diskVersion; }
        public int getJarVersion() { return jarVersion; }
        public boolean isContentBased() { return contentBased; }
    }
}
